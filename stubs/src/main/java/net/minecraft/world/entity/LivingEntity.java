// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    public boolean hurtServer(ServerLevel a0, DamageSource a1, float a2) { return false; }
    protected void defineSynchedData(SynchedEntityData.Builder a0) {}
    protected void readAdditionalSaveData(ValueInput a0) {}
    protected void addAdditionalSaveData(ValueOutput a0) {}

    public WalkAnimationState walkAnimation;
    public float xxa;
    public float zza;
    public boolean addEffect(MobEffectInstance a0) { return false; }
    public AttributeInstance getAttribute(Holder<Attribute> a0) { return null; }
    public AttributeMap getAttributes() { return null; }
    public boolean hasEffect(Holder<MobEffect> a0) { return false; }
    public boolean removeEffect(Holder<MobEffect> a0) { return false; }
    public void setYBodyRot(float a0) { }
}
