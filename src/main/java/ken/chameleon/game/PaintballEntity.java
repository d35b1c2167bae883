/*
 * A thrown projectile, drawn as a snowball, that checks each server tick whether its path this
 * tick crosses a Verstecker player's hitboxes, before vanilla movement runs. A hit player is
 * pushed, set into DeathMode and reported to GameLoop. Clone entities go to Tutorial or Clones
 * instead. A block hit sends a SplashPayload whose size grows with flight distance. The seed from
 * setSeed travels two ways: through a synced data slot for clients, and through a server field
 * copied into the splash. canHitEntity and broadcastToPlayer keep tutorial shooters and their
 * targets separate from everyone else.
 */
package ken.chameleon.game;

import java.util.List;

import ken.chameleon.network.SplashPayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PaintballEntity extends ThrowableItemProjectile {
    /**
     * Synced slot that carries the seed to clients, where clientSeed reads it.
     */
    private static final EntityDataAccessor<Integer> SEED =
            SynchedEntityData.defineId(PaintballEntity.class, EntityDataSerializers.INT);

    /**
     * Server-side copy of the seed, placed into the SplashPayload in onHit.
     */
    private int seed;
    /**
     * The server discards the ball once tickCount exceeds 40, so the ball lasts 41 ticks at most.
     */
    private static final int MAX_AGE_TICKS = 40;
    /**
     * Position at the first server tick, used to scale the splash; it stays null on the client.
     */
    private Vec3 start;

    public PaintballEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SEED, 0);
    }

    public void setSeed(int seed) {
        this.seed = seed;
        this.entityData.set(SEED, seed);
    }

    public int clientSeed() {
        return entityData.get(SEED);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SNOWBALL;
    }

    /**
     * If the sweep finds a hit, the ball is discarded and super.tick() is skipped, so vanilla
     * movement and collision never run for that tick.
     */
    @Override
    public void tick() {
        Vec3 from = position();
        if (!level().isClientSide()) {
            if (start == null) {
                start = from;
            }
            if (tickCount > MAX_AGE_TICKS) {
                discard();
                return;
            }
        }

        if (!level().isClientSide() && !isRemoved()) {
            // The end of the segment is cut at the first non-barrier block in the way, so a player
            // standing behind a wall is not hit through it.
            Vec3 to = clampToWall(from, from.add(getDeltaMovement()));
            for (Player p : level().players()) {
                if (p instanceof ServerPlayer target
                        && target != getOwner() && target.isAlive()
                        && Verstecker.is(target) && !DeathMode.is(target) && canHitEntity(target)) {
                    for (AABB box : hitBoxes(target)) {
                        // A hit counts if either end of the segment lies inside a box or the
                        // segment crosses it, which catches a fast ball that passes a thin box
                        // within one tick.
                        if (box.contains(from) || box.contains(to) || box.clip(from, to).isPresent()) {
                            hitVerstecker(target);
                            discard();
                            return;
                        }
                    }
                }
            }
        }

        super.tick();
    }

    /**
     * Uses the pose boxes from PoseHitboxes when there are any. Otherwise it uses a box 1 block
     * wide and 1.05 blocks tall standing at the player's feet.
     */
    private static List<AABB> hitBoxes(ServerPlayer target) {
        List<AABB> boxes = PoseHitboxes.world(target);
        if (boxes == null || boxes.isEmpty()) {
            return List.of(new AABB(
                    target.getX() - 0.5, target.getY(), target.getZ() - 0.5,
                    target.getX() + 0.5, target.getY() + 1.05, target.getZ() + 0.5));
        }
        return boxes;
    }

    /**
     * Barriers are passed through. A barrier hit restarts the ray 0.05 blocks past the hit point
     * along the direction of travel, up to four times. After that, or when the ray hits nothing,
     * the unclamped end is returned. The first other block returns its hit point. A movement
     * shorter than 1e-4 returns the end at once, before it would be divided by that length.
     */
    private Vec3 clampToWall(Vec3 from, Vec3 to) {
        Vec3 clipStart = from;
        for (int i = 0; i < 4; i++) {
            BlockHitResult hit = level().clip(
                    new ClipContext(clipStart, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() != HitResult.Type.BLOCK) {
                return to;
            }
            if (!level().getBlockState(hit.getBlockPos()).is(Blocks.BARRIER)) {
                return hit.getLocation();
            }
            Vec3 dir = to.subtract(from);
            double len = dir.length();
            if (len < 1.0e-4) {
                return to;
            }
            clipStart = hit.getLocation().add(dir.scale(0.05 / len));
        }
        return to;
    }

    /**
     * Knockback is 1.2 times the horizontal travel direction plus 0.45 upward. hurtMarked makes
     * the server send the new velocity to the hit player's client. Points go through
     * GameLoop.onFound only when the owner is a server player.
     */
    private void hitVerstecker(ServerPlayer target) {
        Vec3 dir = getDeltaMovement().normalize();
        target.push(dir.x * 1.2, 0.45, dir.z * 1.2);
        target.hurtMarked = true;
        DeathMode.set(target, true);
        if (getOwner() instanceof ServerPlayer shooter) {
            GameLoop.onFound(shooter, target);
        }
    }

    /**
     * Clones with a non-empty dummyName go to Tutorial.dummyHit, and other clones go to
     * Clones.onCloneHit with a null shooter if the owner is not a server player. A player hit here
     * gets the same treatment as in the tick sweep, and onHit discards the ball after this method
     * returns.
     */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (level().isClientSide()) {
            return;
        }
        if (hit.getEntity() instanceof CloneEntity clone) {
            if (!clone.dummyName().isEmpty()) {
                if (getOwner() instanceof ServerPlayer shooter) {
                    Tutorial.dummyHit(shooter, clone);
                }
                discard();
                return;
            }
            Clones.onCloneHit(clone, getOwner() instanceof ServerPlayer shooter ? shooter : null);
            discard();
            return;
        }
        if (hit.getEntity() instanceof ServerPlayer target) {
            if (target.isAlive() && Verstecker.is(target) && !DeathMode.is(target)) {
                hitVerstecker(target);
            }
        }
    }

    /**
     * Players already in DeathMode are passed through. A clone with a dummyName can be hit only by
     * the entity whose id matches its ownerId. When either player is in the tutorial, one player
     * cannot hit another.
     */
    @Override
    protected boolean canHitEntity(Entity target) {
        if (target instanceof ServerPlayer p && DeathMode.is(p)) {
            return false;
        }
        if (target instanceof CloneEntity clone && !clone.dummyName().isEmpty()
                && getOwner() != null && clone.ownerId() != getOwner().getId()) {
            return false;
        }
        if (target instanceof ServerPlayer p && getOwner() instanceof ServerPlayer shooter
                && p != shooter && (Tutorial.is(shooter) || Tutorial.is(p))) {
            return false;
        }
        return super.canHitEntity(target);
    }

    /**
     * A tutorial shooter's ball is shown only to that shooter, and any other ball is hidden from
     * tutorial players.
     */
    public boolean broadcastToPlayer(ServerPlayer player) {
        if (getOwner() instanceof ServerPlayer shooter && Tutorial.is(shooter)) {
            return shooter == player;
        }
        return !Tutorial.is(player);
    }

    /**
     * A barrier hit returns before anything else, so the ball keeps flying, which matches
     * clampToWall.
     */
    @Override
    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.BLOCK
                && level().getBlockState(((BlockHitResult) result).getBlockPos()).is(Blocks.BARRIER)) {
            return;
        }
        super.onHit(result);
        if (level().isClientSide()) {
            return;
        }
        if (result.getType() == HitResult.Type.BLOCK) {
            Vec3 loc = result.getLocation();
            double dist = start != null ? start.distanceTo(loc) : 0;
            // Size runs from 0.6 at the start point to 1.5 at 24 blocks or more; for example, 12
            // blocks gives 0.6 + 0.9 * 0.5 = 1.05.
            float size = (float) (0.6 + 0.9 * Math.min(dist, 24) / 24.0);
            SplashPayload out = new SplashPayload(loc.x, loc.y, loc.z, seed, size);
            // Only players tracking this entity receive the splash.
            for (ServerPlayer other : PlayerLookup.tracking(this)) {
                ServerPlayNetworking.send(other, out);
            }
        }
        discard();
    }
}
