// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa, yya, zza;
    public float yBodyRot, yBodyRotO;
    public boolean jumping;
    private int airSupply = 300;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(i -> { if (i == getAttribute(Attributes.SCALE)) refreshDimensions(); });
        refreshDimensions();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public float getScale() { return attributes == null ? 1.0F : (float) getAttribute(Attributes.SCALE).getValue(); }

    @Override public EntityDimensions getDimensions(Pose pose) { return super.getDimensions(pose).scale(getScale()); }
    @Override public float maxUpStep() { return 0.6F * getScale(); }

    // ---- effects -------------------------------------------------------------------------------
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    @Override public boolean isInvisible() { return hasEffect(MobEffects.INVISIBILITY) || super.isInvisible(); }

    public boolean isCurrentlyGlowing() { return hasGlowingTag() || hasEffect(MobEffects.GLOWING); }

    // ---- ticking -------------------------------------------------------------------------------
    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        yBodyRotO = yBodyRot;
    }

    @Override public void baseTick() {
        super.baseTick();
        // This stub checks for a water block at eye height, while Minecraft asks whether the eyes
        // are in water fluid, so waterlogged blocks count there too.
        boolean underWater = level().getBlockState(BlockPos.containing(getX(), getEyePosition().y, getZ())).is(Blocks.WATER);
        airSupply = underWater ? decreaseAirSupply(airSupply) : Math.min(airSupply + 4, getMaxAirSupply());
    }

    public int getAirSupply() { return airSupply; }
    public int getMaxAirSupply() { return 300; }
    protected int decreaseAirSupply(int air) { return air - 1; }

    public boolean isPushable() { return isAlive(); }
    @Override public boolean isPickable() { return isAlive(); }

    public void setYBodyRot(float rot) { yBodyRot = rot; }

    /** Walking physics for an entity its own side moves (the local player): input, jump, gravity, friction. */
    public void aiStep() {
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().x, getAttribute(Attributes.JUMP_STRENGTH).getValue(), getDeltaMovement().z);
        Vec3 input = new Vec3(xxa, yya, zza);
        float speed = (float) getAttribute(Attributes.MOVEMENT_SPEED).getValue() * (isSprinting() ? 1.3F : 1.0F);
        if (!onGround()) speed = 0.02F;
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 in = (input.lengthSqr() > 1 ? input.normalize() : input).scale(speed);
            double s = Math.sin(Math.toRadians(getYRot())), c = Math.cos(Math.toRadians(getYRot()));
            setDeltaMovement(getDeltaMovement().add(in.x * c - in.z * s, 0, in.z * c + in.x * s));
        }
        double x0 = getX(), z0 = getZ();
        move(MoverType.SELF, getDeltaMovement());
        walkAnimation.update((float) Math.sqrt((getX() - x0) * (getX() - x0) + (getZ() - z0) * (getZ() - z0)));
        // Every surface uses an ordinary block's friction (0.6 × 0.91 = 0.546) in this stub, while
        // Minecraft reads the friction of the block underneath, so ice slides further.
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, (v.y - 0.08) * 0.98, v.z * friction);
    }

    @Override public void syncFrom(Entity source, boolean withPosition) {
        super.syncFrom(source, withPosition);
        if (source instanceof LivingEntity l) {
            attributes.assignBaseValues(l.attributes);
            effects.clear();
            l.effects.forEach((k, e) -> effects.put(k, new MobEffectInstance(k, e.getDuration(), e.getAmplifier(), false, true)));
            if (withPosition) yBodyRot = l.yBodyRot;
        }
    }
}
