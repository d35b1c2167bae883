// Stand-in for Minecraft (not the real code): only what the mod calls, with a plain flight.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies along its motion with gravity; each tick the first block or entity on the path is hit. */
public abstract class ThrowableItemProjectile extends Entity {
    private Entity owner;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected abstract Item getDefaultItem();

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * The owner is neither saved nor loaded, unlike Minecraft, which saves it by UUID.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float r = (float) (Math.PI / 180);
        float x = -Mth.sin(yRot * r) * Mth.cos(xRot * r), y = -Mth.sin((xRot + zOffset) * r), z = Mth.cos(yRot * r) * Mth.cos(xRot * r);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0 : m.y, m.z));
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.triangle(0, 0.0172275 * inaccuracy), random.triangle(0, 0.0172275 * inaccuracy),
                random.triangle(0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        setXRot((float) Math.toDegrees(Math.atan2(v.y, Math.sqrt(v.horizontalDistanceSqr()))));
    }

    @Override public void tick() {
        Vec3 from = position(), to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        EntityHitResult entityHit = null;
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity)) {
            var at = e.getBoundingBox().inflate(0.3).clip(from, end);
            if (at.isPresent() && (entityHit == null || at.get().distanceToSqr(from) < entityHit.getLocation().distanceToSqr(from)))
                entityHit = new EntityHitResult(e, at.get());
        }
        if (entityHit != null) hit = entityHit;
        setPos(to);
        super.tick();
        // Drag is 0.99 even in water, unlike Minecraft, which slows throwables to 0.8 there.
        Vec3 v = getDeltaMovement().scale(0.99);
        setDeltaMovement(v.x, v.y - 0.03, v.z);
        if (hit.getType() != HitResult.Type.MISS && !isRemoved()) onHit(hit);
    }

    /**
     * The owner can never be hit, unlike Minecraft, where the projectile can hit its owner after
     * leaving the owner's box.
     */
    protected boolean canHitEntity(Entity target) { return target.isAlive() && target.isPickable() && target != owner; }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult e) onHitEntity(e);
        else if (result instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult result) {}

    /**
     * Does nothing, unlike Minecraft, which passes the hit on to the struck block.
     */
    protected void onHitBlock(BlockHitResult result) {}
}
