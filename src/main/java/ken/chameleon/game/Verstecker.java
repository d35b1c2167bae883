package ken.chameleon.game;

import ken.chameleon.KenChameleon;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Hider (Verstecker) identity: a role flag synced to every client through an attachment,
 * plus a reduced base value of the scale attribute while the role is held.
 */
public final class Verstecker {

	/**
	 * Rendered size of a hider relative to a normal player.
	 */
	public static final double RENDER_SCALE = 0.5;
	/**
	 * SCALE is RENDER_SCALE divided by this, so 0.5 / 0.9375 = 0.5333….
	 */
	public static final double PLAYER_BASE_SCALE = 0.9375;
	/** base value of the scale attribute while the hider role is held */
	public static final double SCALE = RENDER_SCALE / PLAYER_BASE_SCALE;
	/** normal player size */
	public static final double DEFAULT_SCALE = 1.0;

	/** the role flag, synchronized to all clients */
	public static final AttachmentType<Boolean> ATTACHMENT = AttachmentRegistry.create(
			KenChameleon.id("verstecker"),
			builder -> builder.syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.all()));

	private Verstecker() {
	}

	public static void init() {
		// class loading registers the attachment type
	}

	/** true if the entity carries the hider role flag */
	public static boolean is(LivingEntity entity) {
		// An entity that never received the attachment counts as not a hider.
		return ((AttachmentTarget) entity).getAttachedOrElse(ATTACHMENT, false);
	}

	/**
	 * True for a hider outside the lobby, or for any entity outside the lobby whose base scale
	 * matches the hider scale.
	 */
	public static boolean isRenderedAsVerstecker(LivingEntity entity) {
		// Must run before the attribute lookup below, which may not be available yet.
		if (underConstruction(entity)) return false;
		// The lobby check comes before the flag, so a flagged hider in the lobby is not rendered
		// as one.
		if (Lobby.is(entity)) return false;
		if (is(entity)) return true;
		AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
		// Doubles are compared with a tolerance. An entity without the flag but with base scale
		// set to SCALE still counts.
		return scale != null && Math.abs(scale.getBaseValue() - SCALE) < 1e-4;
	}

	/** True when rendered as a hider, or when in the lobby but not in seeker mode. */
	public static boolean hasHiderBody(LivingEntity entity) {
		if (underConstruction(entity)) return false;
		// && binds tighter than ||, so the lobby branch needs both the lobby and non-seeker
		// conditions.
		return isRenderedAsVerstecker(entity) || Lobby.is(entity) && !Lobby.isSucherMode(entity);
	}


	/** entities still being constructed may have no attributes or no game profile yet */
	private static boolean underConstruction(LivingEntity entity) {
		return entity.getAttributes() == null || entity instanceof Player p && p.getGameProfile() == null;
	}

	/** Sets or clears the role. Clearing it restores the normal player scale. */
	public static void set(LivingEntity entity, boolean verstecker) {
		// Clones are cleared before the flag is dropped, and only for server players.
		if (!verstecker && entity instanceof ServerPlayer serverPlayer) {
			Clones.clear(serverPlayer);
		}
		((AttachmentTarget) entity).setAttached(ATTACHMENT, verstecker);
		// The scale is written on every call, even when the role does not change.
		applyScale(entity, verstecker ? SCALE : DEFAULT_SCALE);
		// a new hider starts with an empty inventory
		if (verstecker && entity instanceof Player player) {
			// This runs on every set(true), including when the entity is already a hider.
			player.getInventory().clearContent();
		}
		if (verstecker && entity instanceof ServerPlayer serverPlayer) {
			// Adventure mode is enforced only for server players who become hiders.
			Roles.enforceAdventure(serverPlayer);
		}
	}


	/** resets a leftover non-default scale */
	public static void resetScaleIfNeeded(LivingEntity entity) {
		AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
		// Exact comparison; the base value is written only when it differs.
		if (scale != null && scale.getBaseValue() != DEFAULT_SCALE) {
			scale.setBaseValue(DEFAULT_SCALE);
		}
	}

	private static void applyScale(LivingEntity entity, double value) {
		AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
		// Entities without a scale attribute are left unchanged.
		if (scale != null) {
			scale.setBaseValue(value);
		}
	}
}
