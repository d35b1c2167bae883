package ken.chameleon.game;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A static copy of a player: a Verstecker's clone, a ghost marker or an
 * idle dummy. It syncs its owner, pose and dummy name to clients, cannot be
 * damaged and never moves on its own.
 */
public class CloneEntity extends Entity {

	/**
	 * The owner's runtime entity id, not the UUID; 0 until setup runs. Only ownerUuid is saved, so
	 * after a reload this reads 0 again.
	 */
	private static final EntityDataAccessor<Integer> OWNER_ID =
			SynchedEntityData.defineId(CloneEntity.class, EntityDataSerializers.INT);
	/** Enum name of the pose to render, "" = standing. */
	private static final EntityDataAccessor<String> POSE =
			SynchedEntityData.defineId(CloneEntity.class, EntityDataSerializers.STRING);
	/** Non-empty only for dummies. */
	private static final EntityDataAccessor<String> DUMMY =
			SynchedEntityData.defineId(CloneEntity.class, EntityDataSerializers.STRING);

	private UUID ownerUuid;
	private boolean ghost;

	public CloneEntity(EntityType<? extends CloneEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(OWNER_ID, 0);
		builder.define(POSE, "");
		builder.define(DUMMY, "");
	}

	/** Places a dummy from the given data. */
	public void setupDummy(String name, GameData.Dummy d, ServerPlayer owner) {
		this.ownerUuid = owner.getUUID();
		this.entityData.set(OWNER_ID, owner.getId());
		this.entityData.set(DUMMY, name);
		this.entityData.set(POSE, d.pose);
		this.setPos(d.point.x, d.point.y, d.point.z);
		this.setYRot(d.point.yaw);
		this.setYHeadRot(d.point.yaw);
	}

	/** Empty for clones; the dummy's name for dummies. */
	public String dummyName() {
		return this.entityData.get(DUMMY);
	}

	/** Places this clone at the owner's position with the given pose. */
	public void setup(ServerPlayer owner, String pose) {
		this.ownerUuid = owner.getUUID();
		this.entityData.set(OWNER_ID, owner.getId());
		// The synced string field holds no null, so null is stored as "" and poseName turns it
		// back into null.
		this.entityData.set(POSE, pose == null ? "" : pose);
		this.setPos(owner.getX(), owner.getY(), owner.getZ());
		this.setYRot(owner.getYRot());
		this.setYHeadRot(owner.getYRot());
		this.setXRot(owner.getXRot());
	}

	public UUID ownerUuid() {
		return ownerUuid;
	}

	/** Whether this is a ghost marker rather than a regular clone. */
	public boolean isGhost() {
		return ghost;
	}

	/**
	 * The ghost flag lives only on the server object. It is neither synced nor saved, so a
	 * reloaded entity is a regular clone.
	 */
	public void setGhost(UUID owner) {
		this.ghost = true;
		this.ownerUuid = owner;
	}

	public int ownerId() {
		return this.entityData.get(OWNER_ID);
	}

	/** The pose to render this clone in, or null for the standing pose. */
	public String poseName() {
		String pose = this.entityData.get(POSE);
		return pose.isEmpty() ? null : pose;
	}

	/**
	 * Dummies are only sent to their owner. Players in the tutorial only
	 * see their own clones; everyone else sees all clones.
	 */
	public boolean broadcastToPlayer(ServerPlayer player) {
		// Checked first so a dummy stays owner-only even outside the tutorial.
		if (!this.dummyName().isEmpty()) {
			return this.ownerId() == player.getId();
		}
		return !Tutorial.is(player) || this.ownerId() == player.getId();
	}

	@Override
	public void tick() {
		// Clones stay static.
	}

	@Override
	public boolean isPickable() {
		// Ghost markers can only be targeted while glowing.
		return !ghost || this.hasGlowingTag();
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Damage never applies here; false reports the hit as not taken.
		return false;
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// A missing Owner keeps the current value. A malformed one clears it to null.
		String id = input.getStringOr("Owner", "");
		if (!id.isEmpty()) {
			try {
				this.ownerUuid = UUID.fromString(id);
			} catch (IllegalArgumentException ignored) {
				this.ownerUuid = null;
			}
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		if (ownerUuid != null) {
			output.putString("Owner", ownerUuid.toString());
		}
	}
}
