// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import net.minecraft.world.phys.AABB;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.scores.Team;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
    protected Entity() {}
    protected SynchedEntityData entityData;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int tickCount;
    public double xOld;
    public double xo;
    public double yOld;
    public float yRotO;
    public double yo;
    public double zOld;
    public double zo;
    public Entity(EntityType<?> a0, Level a1) {}
    protected abstract void addAdditionalSaveData(ValueOutput a0);
    public BlockPos blockPosition() { return null; }
    public boolean broadcastToPlayer(ServerPlayer a0) { return false; }
    public static Vec3 collideBoundingBox(Entity a0, Vec3 a1, AABB a2, Level a3, List<VoxelShape> a4) { return null; }
    protected abstract void defineSynchedData(SynchedEntityData.Builder a0);
    public void discard() { }
    public float distanceTo(Entity a0) { return 0f; }
    public double distanceToSqr(double a0, double a1, double a2) { return 0d; }
    public EntityAttachments getAttachments() { return null; }
    public float getBbHeight() { return 0f; }
    public AABB getBoundingBox() { return null; }
    public Vec3 getDeltaMovement() { return null; }
    public EntityDimensions getDimensions(Pose a0) { return null; }
    public Direction getDirection() { return null; }
    public Component getDisplayName() { return null; }
    public float getEyeHeight() { return 0f; }
    public Vec3 getEyePosition() { return null; }
    public Vec3 getEyePosition(float a0) { return null; }
    public int getId() { return 0; }
    public Vec3 getLookAngle() { return null; }
    public Component getName() { return null; }
    public Pose getPose() { return null; }
    public RandomSource getRandom() { return null; }
    public String getScoreboardName() { return null; }
    public Team getTeam() { return null; }
    public UUID getUUID() { return null; }
    public Vec3 getViewVector(float a0) { return null; }
    public float getViewXRot(float a0) { return 0f; }
    public float getViewYRot(float a0) { return 0f; }
    public double getX() { return 0d; }
    public float getXRot() { return 0f; }
    public float getXRot(float a0) { return 0f; }
    public double getY() { return 0d; }
    public float getYRot() { return 0f; }
    public float getYRot(float a0) { return 0f; }
    public double getZ() { return 0d; }
    public boolean hasGlowingTag() { return false; }
    public abstract boolean hurtServer(ServerLevel a0, DamageSource a1, float a2);
    public boolean isAlive() { return false; }
    public boolean isCrouching() { return false; }
    public boolean isInvisible() { return false; }
    public boolean isPickable() { return false; }
    public boolean isRemoved() { return false; }
    public boolean isShiftKeyDown() { return false; }
    public boolean isSprinting() { return false; }
    public boolean isSwimming() { return false; }
    public Level level() { return null; }
    public float maxUpStep() { return 0f; }
    public boolean onGround() { return false; }
    public Vec3 position() { return null; }
    public void push(double a0, double a1, double a2) { }
    protected abstract void readAdditionalSaveData(ValueInput a0);
    public void refreshDimensions() { }
    public void resetFallDistance() { }
    public void setDeltaMovement(double a0, double a1, double a2) { }
    public void setDeltaMovement(Vec3 a0) { }
    public void setGlowingTag(boolean a0) { }
    public void setPos(double a0, double a1, double a2) { }
    public void setPos(Vec3 a0) { }
    public void setPose(Pose a0) { }
    public void setSprinting(boolean a0) { }
    public void setXRot(float a0) { }
    public void setYHeadRot(float a0) { }
    public void setYRot(float a0) { }
    public void teleportTo(double a0, double a1, double a2) { }
    public void tick() { }
}
