// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    protected AABB() {}
    public double maxX;
    public double maxY;
    public double maxZ;
    public double minX;
    public double minY;
    public double minZ;
    public AABB(double a0, double a1, double a2, double a3, double a4, double a5) {}
    public AABB(Vec3 a0, Vec3 a1) {}
    public Optional<Vec3> clip(Vec3 a0, Vec3 a1) { return null; }
    public boolean contains(Vec3 a0) { return false; }
    public AABB deflate(double a0) { return null; }
    public AABB expandTowards(Vec3 a0) { return null; }
    public Vec3 getCenter() { return null; }
    public AABB inflate(double a0) { return null; }
    public AABB inflate(double a0, double a1, double a2) { return null; }
    public boolean intersects(AABB a0) { return false; }
    public AABB move(double a0, double a1, double a2) { return null; }
    public AABB move(BlockPos a0) { return null; }
}
