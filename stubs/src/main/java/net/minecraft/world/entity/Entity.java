// Stand-in for Minecraft (not the real code): only what the mod calls, with plain physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot, yHeadRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround, removed, glowingTag, invisible, shiftKeyDown, sprinting, swimming;
    protected final RandomSource random = RandomSource.create();
    protected SynchedEntityData entityData;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean verticalCollision;
    public int tickCount;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    public double fallDistance;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public Map<AttachmentType<?>, Object> attachments() { return attachments; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }

    public void tick() { baseTick(); }

    /**
     * This stub saves the old position and rotation and counts the tick here, whereas Minecraft's
     * level does both before calling tick, and its baseTick handles fire, fluids and portals.
     */
    public void baseTick() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    // ---- position, rotation, motion -------------------------------------------------------------
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public void setPos(double x, double y, double z) { setPos(new Vec3(x, y, z)); }

    public void setPos(Vec3 pos) {
        position = pos;
        bb = makeBoundingBox(pos);
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * This stub blends with a plain lerp, but Minecraft blends yaw with Mth.rotLerp. From yRotO
     * 170 to yRot -170 at partial 0.5, this gives 0 where the game gives 180.
     */
    public float getYRot(float partial) { return partial == 1.0F ? yRot : Mth.lerp(partial, yRotO, yRot); }
    public float getXRot(float partial) { return partial == 1.0F ? xRot : Mth.lerp(partial, xRotO, xRot); }
    public float getViewYRot(float partial) { return getYRot(partial); }
    public float getViewXRot(float partial) { return getXRot(partial); }
    /**
     * This stub stores any value, while Minecraft's setter skips a non-finite rotation.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    /** Mouse look: the deltas are scaled as the game does. */
    public void turn(double dy, double dx) {
        float fx = (float) dx * 0.15F, fy = (float) dy * 0.15F;
        setXRot(Mth.clamp(getXRot() + fx, -90.0F, 90.0F));
        setYRot(getYRot() + fy);
        xRotO = Mth.clamp(xRotO + fx, -90.0F, 90.0F);
        yRotO += fy;
    }

    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(getViewXRot(partial), getViewYRot(partial)); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hurtMarked = true;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    public float maxUpStep() { return 0.0F; }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ---- size ----------------------------------------------------------------------------------
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    protected AABB makeBoundingBox(Vec3 pos) { return dimensions.makeBoundingBox(pos.x, pos.y, pos.z); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }

    public Vec3 getEyePosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()) + getEyeHeight(), Mth.lerp(partial, zo, getZ()));
    }

    public EntityAttachments getAttachments() { return new EntityAttachments(getBbHeight()); }

    public void refreshDimensions() {
        dimensions = getDimensions(pose);
        if (bb != null) setPos(position);
    }

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }

    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSwimming() { return swimming; }
    public boolean isInvisible() { return invisible; }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { glowingTag = glowing; }
    public boolean isPickable() { return false; }

    // ---- life ----------------------------------------------------------------------------------
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * This stub only sets the flag, whereas Minecraft records a removal reason and takes the
     * entity out of its level.
     */
    public void discard() { removed = true; }

    /** Whether the server sends this entity to that player. */
    public boolean broadcastToPlayer(ServerPlayer player) { return true; }

    // ---- names and teams -----------------------------------------------------------------------
    public Component getName() { return Component.literal(type.getDescription()); }
    /**
     * This stub adds no team formatting, while Minecraft formats the name for the entity's team
     * and adds hover and insertion text.
     */
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return uuid.toString(); }
    public Team getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }

    public int getTeamColor() {
        Team team = getTeam();
        return team instanceof PlayerTeam t && t.getColor().isPresent() ? t.getColor().get().getColor() : 0xFFFFFF;
    }

    // ---- collision -----------------------------------------------------------------------------
    public boolean canBeCollidedWith(Entity other) { return false; }
    public boolean canCollideWith(Entity other) { return other.canBeCollidedWith(this); }

    /**
     * The MoverType is ignored here, while Minecraft uses it to limit piston pushes and also
     * applies stuck speed, edge backing-off, block effects and fall damage here.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(position.add(movement));
            return;
        }
        Vec3 done = collide(movement);
        setPos(position.add(done));
        verticalCollision = done.y != movement.y;
        onGround = verticalCollision && movement.y < 0;
        if (onGround) resetFallDistance();
        else if (done.y < 0) fallDistance -= done.y;
        Vec3 v = deltaMovement;
        setDeltaMovement(done.x != movement.x ? 0 : v.x, done.y != movement.y ? 0 : v.y, done.z != movement.z ? 0 : v.z);
    }

    /** The part of the movement that blocks and colliding entities allow, with a step up. */
    protected Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<VoxelShape> entities = level.getEntityCollisions(this, box.expandTowards(movement));
        // Only block shapes and entity shapes are gathered in this stub, while Minecraft's
        // collision also includes the world border.
        Vec3 done = movement.lengthSqr() == 0 ? movement : collideBoundingBox(this, movement, box, level, entities);
        float step = maxUpStep();
        boolean blocked = done.x != movement.x || done.z != movement.z;
        if (step > 0 && blocked && (onGround || done.y != movement.y && movement.y < 0)) {
            Vec3 up = collideBoundingBox(this, new Vec3(movement.x, step, movement.z), box, level, entities);
            Vec3 down = collideBoundingBox(this, new Vec3(0, -up.y, 0), box.move(up.x, up.y, up.z), level, entities);
            Vec3 stepped = up.add(0, down.y, 0);
            if (stepped.horizontalDistanceSqr() > done.horizontalDistanceSqr()) return stepped;
        }
        return done;
    }

    /** Moves a box by the movement against the blocks' collision shapes and the given shapes, Y first. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape s : shapes) obstacles.addAll(s.toAabbs());
        for (VoxelShape s : level.getBlockCollisions(entity, box.expandTowards(movement))) obstacles.addAll(s.toAabbs());
        double dy = offset(obstacles, box, 1, movement.y);
        box = box.move(0, dy, 0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx = 0, dz = 0;
        if (xFirst) {
            dx = offset(obstacles, box, 0, movement.x);
            box = box.move(dx, 0, 0);
        }
        dz = offset(obstacles, box, 2, movement.z);
        box = box.move(0, 0, dz);
        if (!xFirst) dx = offset(obstacles, box, 0, movement.x);
        return new Vec3(dx, dy, dz);
    }

    private static double offset(List<AABB> obstacles, AABB box, int axis, double d) {
        if (Math.abs(d) < 1.0E-7) return 0;
        for (AABB o : obstacles) {
            double[] bMin = {box.minX, box.minY, box.minZ}, bMax = {box.maxX, box.maxY, box.maxZ};
            double[] oMin = {o.minX, o.minY, o.minZ}, oMax = {o.maxX, o.maxY, o.maxZ};
            boolean overlap = true;
            for (int a = 0; a < 3; a++)
                if (a != axis && (bMax[a] <= oMin[a] + 1.0E-7 || bMin[a] >= oMax[a] - 1.0E-7)) overlap = false;
            if (!overlap) continue;
            if (d > 0 && bMax[axis] <= oMin[axis] + 1.0E-7) d = Math.min(d, oMin[axis] - bMax[axis]);
            else if (d < 0 && bMin[axis] >= oMax[axis] - 1.0E-7) d = Math.max(d, oMax[axis] - bMin[axis]);
        }
        return d;
    }

    // ---- the client's copy ---------------------------------------------------------------------
    /** Stand-in: what the server sends about this entity to a client copy of it. */
    public void syncFrom(Entity source, boolean withPosition) {
        if (withPosition) {
            setPos(source.position());
            setOldPosAndRot();
            xo = source.xo;
            yo = source.yo;
            zo = source.zo;
            setYRot(source.getYRot());
            setXRot(source.getXRot());
            yRotO = source.yRotO;
            xRotO = source.xRotO;
            setYHeadRot(source.getYHeadRot());
            setDeltaMovement(source.getDeltaMovement());
            onGround = source.onGround;
        } else if (source.hurtMarked) {
            setDeltaMovement(source.getDeltaMovement());
            source.hurtMarked = false;
        }
        entityData.copyFrom(source.entityData);
        attachments.keySet().removeIf(t -> t.isSynced() && !source.attachments.containsKey(t));
        source.attachments.forEach((t, v) -> { if (t.isSynced()) attachments.put(t, v); });
        tickCount = source.tickCount;
        glowingTag = source.glowingTag;
        invisible = source.invisible;
        shiftKeyDown = source.shiftKeyDown;
        sprinting = source.sprinting;
        swimming = source.swimming;
        setPose(source.getPose());
        if (source.removed) removed = true;
    }
}
