// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class ThrowableItemProjectile extends Entity {
    public boolean hurtServer(ServerLevel a0, DamageSource a1, float a2) { return false; }
    protected void readAdditionalSaveData(ValueInput a0) {}
    protected void addAdditionalSaveData(ValueOutput a0) {}

    protected ThrowableItemProjectile() {}
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> a0, Level a1) {}
    protected boolean canHitEntity(Entity a0) { return false; }
    protected void defineSynchedData(SynchedEntityData.Builder a0) { }
    protected abstract Item getDefaultItem();
    public Entity getOwner() { return null; }
    protected void onHit(HitResult a0) { }
    protected void onHitEntity(EntityHitResult a0) { }
    public void setOwner(Entity a0) { }
    public void shootFromRotation(Entity a0, float a1, float a2, float a3, float a4, float a5) { }
}
