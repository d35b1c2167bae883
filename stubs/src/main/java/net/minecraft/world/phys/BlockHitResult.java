// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    public BlockPos getBlockPos() { return null; }
    public Direction getDirection() { return null; }
    public HitResult.Type getType() { return null; }
}
