// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.world.entity.Entity;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Painting extends Entity {
    public boolean hurtServer(ServerLevel a0, DamageSource a1, float a2) { return false; }
    protected void defineSynchedData(SynchedEntityData.Builder a0) {}
    protected void readAdditionalSaveData(ValueInput a0) {}
    protected void addAdditionalSaveData(ValueOutput a0) {}

    public Holder<PaintingVariant> getVariant() { return null; }
}
