// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos above(int a0) { return null; }
    public static Iterable<BlockPos> betweenClosed(BlockPos a0, BlockPos a1) { return null; }
    public static BlockPos containing(double a0, double a1, double a2) { return null; }
    public int get(Direction.Axis a0) { return 0; }
    public BlockPos offset(int a0, int a1, int a2) { return null; }
    public BlockPos relative(Direction a0) { return null; }
}
