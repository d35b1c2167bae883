// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys;

public class Vec3 {
    protected Vec3() {}
    public static final Vec3 ZERO = null;
    public double x;
    public double y;
    public double z;
    public Vec3(double a0, double a1, double a2) {}
    public Vec3 add(double a0, double a1, double a2) { return null; }
    public Vec3 add(Vec3 a0) { return null; }
    public double distanceTo(Vec3 a0) { return 0d; }
    public double distanceToSqr(Vec3 a0) { return 0d; }
    public double dot(Vec3 a0) { return 0d; }
    public double horizontalDistanceSqr() { return 0d; }
    public double length() { return 0d; }
    public double lengthSqr() { return 0d; }
    public Vec3 normalize() { return null; }
    public Vec3 scale(double a0) { return null; }
    public Vec3 subtract(Vec3 a0) { return null; }
}
