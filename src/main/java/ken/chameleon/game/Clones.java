package ken.chameleon.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ken.chameleon.KenChameleon;
import ken.chameleon.network.CloneStatePayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks each Verstecker's clones.
 *
 * <p>At most {@link #MAX} clones exist or recharge at once. The slot of a
 * removed clone recharges after {@link #COOLDOWN_TICKS}.
 */
public final class Clones {

	public static final int MAX = 2;

	private static final int COOLDOWN_TICKS = 300;

	/**
	 * Entries are created lazily by alive() and recharging(). Only clear() removes them.
	 */
	private static final Map<UUID, List<CloneEntity>> BY_OWNER = new HashMap<>();
	/** Per owner: countdowns, one entry per recharging slot. */
	private static final Map<UUID, List<Integer>> RECHARGING = new HashMap<>();

	private Clones() {
	}

	/** Creates a clone at the Verstecker's position with the current pose. */
	public static void create(ServerPlayer player, String pose) {
		if (!Verstecker.hasHiderBody(player) || DeathMode.is(player)) {
			return;
		}
		List<CloneEntity> list = alive(player);
		// Living and recharging slots share the cap. With one clone out and one slot recharging, 1
		// + 1 = 2 = MAX, so nothing is created.
		if (list.size() + recharging(player).size() >= MAX) {
			return; // all slots in use
		}
		CloneEntity clone = new CloneEntity(ChameleonEntities.CLONE, player.level());
		clone.setup(player, pose);
		player.level().addFreshEntity(clone);
		list.add(clone);
		Lobby.puff(player);
		sendState(player);
	}

	/** Creates a ghost marker at the player's position in their current pose. */
	public static CloneEntity createGhost(ServerPlayer player) {
		CloneEntity ghost = new CloneEntity(ChameleonEntities.CLONE, player.level());
		ghost.setup(player, KenChameleon.poseOf(player.getUUID()));
		ghost.setGhost(player.getUUID());
		player.level().addFreshEntity(ghost);
		return ghost;
	}

	/** Removes the player's oldest clone and starts recharging its slot. */
	public static void removeOldest(ServerPlayer player) {
		List<CloneEntity> list = alive(player);
		if (list.isEmpty()) {
			return;
		}
		// create() appends, so index 0 is the oldest clone.
		CloneEntity clone = list.remove(0);
		Lobby.puff(player);
		clone.discard();
		// 300 ticks is 15 seconds at 20 ticks per second.
		recharging(player).add(COOLDOWN_TICKS);
		sendState(player);
	}

	/** A paintball hit a clone: its owner counts as found. */
	public static void onCloneHit(CloneEntity clone, ServerPlayer shooter) {
		MinecraftServer server = clone.level().getServer();
		if (server == null) {
			return;
		}
		// Ghost markers are handled by the game loop.
		if (clone.isGhost()) {
			GameLoop.onGhostHit(server, clone);
			return;
		}
		ServerPlayer owner = null;
		// Matched by entity id, not UUID. If no online player has that id, the clone is still
		// discarded but nobody dies.
		for (ServerPlayer p : PlayerLookup.all(server)) {
			if (p.getId() == clone.ownerId()) {
				owner = p;
				break;
			}
		}
		clone.discard();
		if (owner != null) {
			alive(owner).remove(clone);
			DeathMode.set(owner, true);
			if (shooter != null) {
				GameLoop.onFound(shooter, owner);
			}
		}
	}

	/** Removes all of the player's clones and recharging slots. */
	public static void clear(ServerPlayer player) {
		for (CloneEntity clone : alive(player)) {
			clone.discard();
		}
		BY_OWNER.remove(player.getUUID());
		RECHARGING.remove(player.getUUID());
		sendState(player);
	}

	public static void tick(MinecraftServer server) {
		// Empty lists left by sendState keep the map non-empty, so this exit only fires once
		// nothing is stored at all.
		if (RECHARGING.isEmpty()) {
			return;
		}
		// Only online players count down; an offline player's slots pause.
		for (ServerPlayer p : PlayerLookup.all(server)) {
			List<Integer> slots = RECHARGING.get(p.getUUID());
			if (slots == null || slots.isEmpty()) {
				continue;
			}
			boolean finished = false;
			// Walks backwards so remove(i) shifts no index still to be visited.
			for (int i = slots.size() - 1; i >= 0; i--) {
				int left = slots.get(i) - 1;
				if (left <= 0) {
					slots.remove(i);
					finished = true; // slot usable again
				} else {
					slots.set(i, left);
				}
			}
			// Resends when a slot frees or a countdown lands on a whole second. This keeps the
			// client's seconds display current at about one packet per second.
			if (finished || slots.stream().anyMatch(t -> t % 20 == 0)) {
				sendState(p);
			}
		}
	}

	/** The player's living clones. */
	public static List<CloneEntity> of(ServerPlayer player) {
		return alive(player);
	}

	private static List<CloneEntity> alive(ServerPlayer player) {
		List<CloneEntity> list = BY_OWNER.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
		list.removeIf(c -> c == null || c.isRemoved());
		return list;
	}

	private static List<Integer> recharging(ServerPlayer player) {
		return RECHARGING.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
	}

	private static void sendState(ServerPlayer player) {
		List<Integer> slots = recharging(player);
		// Seconds until the next slot frees, rounded up. For example, 281 ticks gives 15 and 280
		// gives 14; it is 0 when nothing recharges.
		int next = slots.isEmpty() ? 0 : (slots.stream().mapToInt(Integer::intValue).min().orElse(0) + 19) / 20;
		ServerPlayNetworking.send(player, new CloneStatePayload(
				alive(player).size(), MAX, slots.size(), next));
	}
}
