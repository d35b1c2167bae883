package ken.chameleon.game;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ken.chameleon.network.DeathPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Death mode: tracks players who have been found. Dead players lose their
 * roles and clones and become invisible.
 */
public final class DeathMode {

	private static final Set<UUID> DEAD = new HashSet<>();

	private DeathMode() {
	}

	public static boolean is(ServerPlayer player) {
		return DEAD.contains(player.getUUID());
	}

	/**
	 * Marks the player as dead or alive. Reviving also removes a leftover
	 * invisibility effect even if the player was not marked dead.
	 */
	public static void set(ServerPlayer player, boolean dead) {
		// changed is true only if the set really changed. A repeated death returns early, so the
		// clear and role resets run once.
		boolean changed = dead ? DEAD.add(player.getUUID()) : DEAD.remove(player.getUUID());
		if (dead) {
			if (!changed) {
				return;
			}
			// A dead player has no clones, recharging ones included.
			Clones.clear(player);
			Verstecker.set(player, false);
			Sucher.set(player, false);
			Lobby.set(player, false);
			// Remember where the player died.
			GameLoop.rememberDeathSpot(player);
			// Dead players are invisible.
			player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, MobEffectInstance.INFINITE_DURATION, 0, false, false));
			Roles.enforceAdventure(player);
		} else {
			// Also clear a leftover invisibility effect.
			boolean stale = player.hasEffect(MobEffects.INVISIBILITY);
			// Reviving goes on when invisibility is left over, even if the player was not marked
			// dead.
			if (!changed && !stale) {
				return;
			}
			player.removeEffect(MobEffects.INVISIBILITY);
		}
		// Tell the client about the new state.
		ServerPlayNetworking.send(player, new DeathPayload(dead));
	}
}
