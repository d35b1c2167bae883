// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {

    public static abstract class BlockStateBase {
        public Block getBlock() { return null; }
        public VoxelShape getCollisionShape(BlockGetter a0, BlockPos a1) { return null; }
        public long getSeed(BlockPos a0) { return 0; }
        public VoxelShape getShape(BlockGetter a0, BlockPos a1) { return null; }
        public VoxelShape getShape(BlockGetter a0, BlockPos a1, CollisionContext a2) { return null; }
        public boolean is(Block a0) { return false; }
        public boolean isAir() { return false; }
        public boolean isSolidRender() { return false; }
    }

    public static class Properties {
        public static BlockBehaviour.Properties ofFullCopy(BlockBehaviour a0) { return null; }
        public BlockBehaviour.Properties setId(ResourceKey<Block> a0) { return null; }
    }
}
