// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN, EAST, NORTH, SOUTH, UP, WEST;
    public Direction.Axis getAxis() { return null; }
    public Direction.AxisDirection getAxisDirection() { return null; }
    public int getStepX() { return 0; }
    public int getStepY() { return 0; }
    public int getStepZ() { return 0; }
    public Vec3i getUnitVec3i() { return null; }

    public enum Axis {
        X, Y, Z;
    }

    public enum AxisDirection {
        POSITIVE;
    }
}
