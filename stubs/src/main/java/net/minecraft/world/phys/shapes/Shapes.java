// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
    public static VoxelShape box(double a0, double a1, double a2, double a3, double a4, double a5) { return null; }
    public static VoxelShape or(VoxelShape a0, VoxelShape a1) { return null; }
}
