// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    public Vec3 getNullable(EntityAttachment a0, int a1, float a2) { return null; }
}
