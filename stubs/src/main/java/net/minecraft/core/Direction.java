// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i step;

    Direction(int x, int y, int z) { step = new Vec3i(x, y, z); }

    public int getStepX() { return step.getX(); }
    public int getStepY() { return step.getY(); }
    public int getStepZ() { return step.getZ(); }
    public Vec3i getUnitVec3i() { return step; }
    public Axis getAxis() { return step.getX() != 0 ? Axis.X : step.getY() != 0 ? Axis.Y : Axis.Z; }

    public AxisDirection getAxisDirection() {
        return step.getX() + step.getY() + step.getZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    /** The horizontal direction a yaw in degrees faces. */
    public static Direction fromYRot(double yRot) {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[i];
    }

    public enum Axis { X, Y, Z }

    public enum AxisDirection { POSITIVE, NEGATIVE }
}
