// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    protected ClipContext() {}
    public ClipContext(Vec3 a0, Vec3 a1, ClipContext.Block a2, ClipContext.Fluid a3, Entity a4) {}
    public Vec3 getTo() { return null; }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL;
    }

    public enum Fluid {
        NONE;
    }
}
