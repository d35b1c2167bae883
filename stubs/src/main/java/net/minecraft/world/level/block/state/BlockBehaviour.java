// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public abstract static class BlockStateBase {
        private final Block block;

        protected BlockStateBase(Block block) { this.block = block; }

        public Block getBlock() { return block; }
        public boolean is(Block other) { return block == other; }
        public boolean isAir() { return ((BlockBehaviour) block).properties.air; }
        public boolean isSolidRender() { return !isAir() && ((BlockBehaviour) block).properties.solidRender; }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return ((BlockBehaviour) block).properties.shape; }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return ((BlockBehaviour) block).properties.hasCollision ? getShape(level, pos, context) : Shapes.empty();
        }

        /**
         * Stops after the XOR step, while Minecraft's seed goes on to mix this value and shift it
         * right by 16.
         */
        public long getSeed(BlockPos pos) { return (pos.getX() * 3129871L) ^ pos.getZ() * 116129781L ^ pos.getY(); }

        @Override public String toString() { return "Block{" + block + "}"; }
    }

    public static class Properties {
        VoxelShape shape = Shapes.block();
        boolean hasCollision = true, air, solidRender = true;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.shape = o.shape;
            p.hasCollision = o.hasCollision;
            p.air = o.air;
            p.solidRender = o.solidRender;
            return p;
        }

        public Properties setId(ResourceKey<Block> id) {
            // Ignores the id, unlike Minecraft, where a block built without one fails.
            return this;
        }

        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties noOcclusion() {
            solidRender = false;
            return this;
        }

        public Properties air() {
            air = true;
            shape = Shapes.empty();
            return noCollision().noOcclusion();
        }
    }
}
