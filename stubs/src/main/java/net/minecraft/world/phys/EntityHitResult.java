// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public HitResult.Type getType() { return null; }
    public Entity getEntity() { return null; }
}
