// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final float height;

    EntityAttachments(float height) { this.height = height; }

    /** Where a name tag sits: above the head. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) { return new Vec3(0, height + 0.5, 0); }
}
