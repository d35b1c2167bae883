// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    public AABB bounds() { return null; }
    public boolean isEmpty() { return false; }
    public VoxelShape move(double a0, double a1, double a2) { return null; }
    public List<AABB> toAabbs() { return null; }
}
