// Stand-in for Minecraft (not the real code): display entities; a block display shows one block state.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Saved data is ignored in this stub, whereas Minecraft's display reads its transformation,
     * billboard, brightness and view settings here, and the block display its block_state.
     */
    protected void readAdditionalSaveData(ValueInput input) {}
    protected void addAdditionalSaveData(ValueOutput output) {}

    public static class BlockDisplay extends Display {
        private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE_ID = SynchedEntityData.defineId(BlockDisplay.class, new EntityDataSerializer<>() {});

        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_BLOCK_STATE_ID, Blocks.AIR.defaultBlockState()); }

        private BlockState getBlockState() { return entityData.get(DATA_BLOCK_STATE_ID); }

        /** Stand-in: what the real game sets from the entity's saved data ("block_state"). */
        public void setBlockState(BlockState state) { entityData.set(DATA_BLOCK_STATE_ID, state); }
    }
}
