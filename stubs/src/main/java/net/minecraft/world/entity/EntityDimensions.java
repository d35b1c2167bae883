// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public AABB makeBoundingBox(double a0, double a1, double a2) { return null; }
}
