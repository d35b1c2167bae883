/*
 * Runs a hide-and-seek round as static state advanced by `tick` once per server tick. `start`
 * gathers the online players into `PLAYERS` and opens the READY screen. `setReady`, or a
 * disconnect, calls `beginRound` once every online participant is ready; it picks roles and
 * schedules a transition. `tick` counts `ticksLeft` down through HIDE, SEEK, END and VOTE. After
 * the vote, everyone returns to the lobby and `cleanup` empties the shared sets and maps, except
 * `NAMES`. During SEEK, hiders earn points into `POINTS` every second; sucher see the `DISPLAY`
 * copy, which catches up every 600 ticks. A hider who drops out leaves a ghost clone with a
 * 1200-tick grace counter.
 */
package ken.chameleon.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.KenChameleon;
import ken.chameleon.network.GameRoundPayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Hide-and-seek round flow.
 *
 * Phases: READY (until all players ready up) -> HIDE -> SEEK -> END -> VOTE -> IDLE.
 */
public final class GameLoop {
    /**
     * Never instantiated; all state lives in the static fields below.
     */
    private GameLoop() {}

    /**
     * 300 ticks, so END lasts 15 seconds after a sucher win before the vote starts.
     */
    private static final int END_TICKS_FOUND = 300;
    /**
     * 3000 ticks (150 seconds) of END after a timeout, leaving time to look at the glowing hiders.
     */
    private static final int END_TICKS_REVEAL = 3000;
    /**
     * Points each living verstecker gets per second in `tickPoints`, before any distance or sight
     * bonus.
     */
    private static final int BASE_PER_SEC = 2;
    /**
     * At or below this distance to the nearest sucher, the distance bonus is the full `NAH_PTS`.
     */
    private static final double NAH_DIST = 1.5;
    /**
     * Beyond this distance the nearest sucher gives no distance bonus; up to it, the bonus falls
     * linearly from 25 to 5.
     */
    private static final double FERN_DIST = 8.0;
    private static final int NAH_PTS = 25;
    private static final int FERN_PTS = 5;
    /**
     * Flat bonus per second while at least one sucher within `SICHT_DIST` has the hider in view.
     */
    private static final int SICHT_PTS = 15;
    private static final double SICHT_DIST = 20.0;
    /**
     * Minimum dot product between the sucher's look vector and the direction to the hider's body
     * centre.
     */
    private static final double SICHT_COS = 0.82;
    /**
     * A find is always worth at least 100 points; up to 200 more scale with the share of SEEK time
     * left.
     */
    private static final int FUND_MIN = 100;
    private static final int FUND_BONUS = 200;
    /**
     * Added to every sucher's points when all verstecker are found.
     */
    private static final int SUCHER_WIN_BONUS = 250;
    /**
     * 600 ticks = 30 seconds between refreshes of the delayed `DISPLAY` standings.
     */
    private static final int DISPLAY_DELAY_TICKS = 600;
    /**
     * Scoreboard objective name; `refreshScoreboard` creates it on demand and `clearScoreboard`
     * removes it.
     */
    private static final String OBJECTIVE = "chameleon_pts";

    /**
     * Order of a round: IDLE -> READY -> HIDE -> SEEK -> END -> VOTE -> IDLE; `stop` or a READY
     * timeout jumps straight back to IDLE.
     */
    public enum Phase { IDLE, READY, HIDE, SEEK, END, VOTE }

    /**
     * Only `start`, `beginRound`, `tick`, `endRound`, `startVoting` and `cleanup` change it.
     */
    private static Phase phase = Phase.IDLE;
    /**
     * One countdown shared by every phase; each phase sets it when it begins, and 20 ticks make
     * one HUD second.
     */
    private static int ticksLeft;

    /**
     * UUIDs that pressed ready; `readyCount` only counts those still online.
     */
    private static final Set<UUID> READY = new HashSet<>();
    /** Role wishes from the READY GUI: 0 = either, 1 = Verstecker, 2 = Sucher. */
    private static final Map<UUID, Integer> WISH = new HashMap<>();
    /**
     * Admin who called `start`, shown on everyone's ready screen.
     */
    private static String starterName = "";
    /**
     * While true, `tick` returns before any countdown, offline timer or point tick.
     */
    private static boolean paused;

    // ---- map-switch transitions -----------------------------------------
    private static int transitionCd;
    /**
     * Value of `transitionCd` at which `transitionAction` runs.
     */
    private static int transitionApplyAt;
    /**
     * Runs at most once per transition; `tick` nulls it before running it.
     */
    private static Runnable transitionAction;
    /**
     * With 98 total and 44 as the apply point, the action runs 54 ticks after the transition
     * starts, and the state machine holds for all 98 ticks.
     */
    private static final int TRANSITION_TICKS = 98;
    private static final int TRANSITION_APPLY = 44;

    /**
     * Round participants by UUID; people who join later are only added by `setRoleInRound`.
     */
    private static final Set<UUID> PLAYERS = new HashSet<>();
    /**
     * Hiders still in play; a find or a ghost hit removes the UUID, and a disconnecting hider
     * stays in it as a ghost.
     */
    private static final Set<UUID> VERSTECKER_SET = new HashSet<>();
    /**
     * A sucher who drops during HIDE or SEEK stays in here so `onJoin` can restore the role.
     */
    private static final Set<UUID> SUCHER_SET = new HashSet<>();

    // ---- point system -----------------------------------------------------
    /** Live standings, seen by everyone except the sucher. */
    private static final Map<UUID, Integer> POINTS = new HashMap<>();
    /** Delayed view shown to the sucher - catches up every 30 s. */
    private static final Map<UUID, Integer> DISPLAY = new HashMap<>();
    /**
     * Ticks until `DISPLAY` next copies `POINTS`; it only counts down during SEEK.
     */
    private static int displayCd;
    /**
     * Alternates the two countdown sounds in `countdown`.
     */
    private static boolean tickSoundFlip;
    /**
     * Ticks until the next auto-whistle during SEEK.
     */
    private static int whistleCd;
    /** A round only ends as a sucher win if it had a verstecker at some point. */
    private static boolean hadVerstecker;

    /** Names of the round's players, kept after they leave. */
    private static final Map<UUID, String> NAMES = new HashMap<>();
    /**
     * Operator-forced roles keyed by player name, not UUID: 1 forces sucher, any other non-zero
     * value keeps the player out of the sucher pick.
     */
    private static final Map<String, Integer> FORCED = new HashMap<>();

    /**
     * Shared source for shuffling players and picking spawn points.
     */
    private static final java.util.Random RANDOM = new java.util.Random();

    /** Ticks the vote result stays up before everyone returns to the lobby. */
    private static int voteResultCd;

    /**
     * Makes the half-time photo reminder fire only once per SEEK phase.
     */
    private static boolean photoReminded;

    /**
     * Per player: x, y, z and yaw of the spot where they died.
     */
    private static final Map<UUID, double[]> DEATH_SPOT = new HashMap<>();
    /**
     * Per player: x, y, z and yaw to return to; having an entry here means the player is in photo
     * mode.
     */
    private static final Map<UUID, double[]> PHOTO_RETURN = new HashMap<>();

    /**
     * 1200 ticks, which is 60 seconds, for a dropped hider to come back before their ghost glows.
     */
    private static final int OFFLINE_GRACE = 20 * 60;
    /**
     * Ticks left per offline hider; an entry stays at 0 after it expires and still counts as a
     * living hider in `aliveVerstecker`.
     */
    private static final Map<UUID, Integer> OFFLINE = new HashMap<>();
    /**
     * The ghost clone each offline hider left behind, keyed by the hider's UUID.
     */
    private static final Map<UUID, CloneEntity> OFFLINE_CLONE = new HashMap<>();
    /**
     * Hiders whose ghost was hit; `onJoin` puts them straight into death mode.
     */
    private static final Set<UUID> DEAD_ON_REJOIN = new HashSet<>();

    public static Phase phase() {
        return phase;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Freeze/resume a running round: the tick countdown holds still while
     * paused.
     */
    public static void setPaused(MinecraftServer server, boolean value) {
        // Ignored outside a running round, and when the value doesn't change, so repeated calls
        // send nothing.
        if (phase == Phase.IDLE || phase == Phase.READY || paused == value) return;
        paused = value;
        GameRoundPayload out = GameRoundPayload.pause(paused);
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, out);
        }
        // The hold time is given in seconds; `message` multiplies it by 10, so 30 becomes 300 and
        // 1.5 becomes 15.
        message(server, paused ? "\u00a7ePAUSE" : "\u00a7aWEITER GEHT'S", "", paused ? 30 : 1.5f);
    }

    // ---- running-round role editor ----------------------------------------

    /** Sends the round role menu to an admin. */
    public static void sendRoundMenu(MinecraftServer server, ServerPlayer admin) {
        // Builds one "name:role" line per online player, using the same codes that
        // `setRoleInRound` accepts.
        StringBuilder sb = new StringBuilder();
        for (ServerPlayer p : PlayerLookup.all(server)) {
            // Death mode wins over set membership; a player in neither set also shows as 2.
            int role = DeathMode.is(p) ? 2 : SUCHER_SET.contains(p.getUUID()) ? 1
                    : VERSTECKER_SET.contains(p.getUUID()) ? 0 : 2;
            if (sb.length() > 0) sb.append('\n');
            sb.append(p.getName().getString()).append(':').append(role);
        }
        // The `true` flag together with the paused state goes to the admin only.
        ServerPlayNetworking.send(admin, new GameRoundPayload(true, paused, sb.toString()));
    }

    /**
     * Assign a role during a running round (0 = Verstecker, 1 = Sucher,
     * 2 = Totenmodus). Removes them from their old set first.
     */
    public static void setRoleInRound(MinecraftServer server, String name, int role) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        // An unknown name or an idle game does nothing; READY counts as running here.
        if (p == null || phase == Phase.IDLE) return;
        // Clearing both sets first keeps each player in at most one role set.
        VERSTECKER_SET.remove(p.getUUID());
        SUCHER_SET.remove(p.getUUID());
        Clones.clear(p);
        // Adding the player as a participant puts late joiners into the HUD, the scoreboard and
        // the final ranking.
        PLAYERS.add(p.getUUID());
        NAMES.put(p.getUUID(), p.getName().getString());
        switch (role) {
            case 0 -> {
                DeathMode.set(p, false);
                Sucher.set(p, false);
                Verstecker.set(p, true);
                VERSTECKER_SET.add(p.getUUID());
                // Needed so that the all-found check in SEEK can end the round as a sucher win.
                hadVerstecker = true;
            }
            case 1 -> {
                DeathMode.set(p, false);
                Verstecker.set(p, false);
                Sucher.set(p, true);
                SUCHER_SET.add(p.getUUID());
            }
            // Any code other than 0 or 1 means death mode and leaves the player in neither role
            // set.
            default -> DeathMode.set(p, true);
        }
        broadcastHud(server);
    }

    /** Sends the current settings to an admin as one GUI payload; lists
     *  are newline-separated. */
    public static void sendMenu(MinecraftServer server, ServerPlayer admin) {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : PlayerLookup.all(server)) {
            names.add(p.getName().getString());
        }
        // Bundles all round settings and two newline-separated lists into one payload for the
        // admin GUI.
        ServerPlayNetworking.send(admin, new ken.chameleon.network.GameMenuPayload(
                GameData.sucherCount,
                GameData.hideTimeSec,
                GameData.seekTimeSec,
                GameData.dayTimeIdx,
                GameData.weatherIdx,
                GameData.autoWhistleSec,
                GameData.mapName,
                mapList(),
                String.join("\n", names)));
    }

    /**
     * One "key<TAB>display name" line per map, in the key order of `GameData.MAPS`.
     */
    private static String mapList() {
        StringBuilder sb = new StringBuilder();
        for (String key : GameData.MAPS.keySet()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(key).append('\t').append(GameData.display(key));
        }
        return sb.toString();
    }

    /** Plays the whistle at the given spot for every player in the same
     *  level. */
    static void whistleEverywhere(Level level, double x, double y, double z) {
        // With no server attached to the level, nothing is played.
        MinecraftServer server = level.getServer();
        if (server == null) return;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            // Compares levels by reference, so players in other dimensions hear nothing.
            if (p.level() != level) continue;
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                    net.minecraft.core.Holder.direct(ChameleonSounds.WHISTLE),
                    net.minecraft.sounds.SoundSource.PLAYERS,
                    x, y, z, 1.4f, 1.0f, p.getRandom().nextLong()));
        }
    }

    public static void whistle(ServerPlayer player) {
        // A tutorial player's whistle goes to their own connection only, never to the shared
        // world.
        if (Tutorial.is(player)) {
            // Tutorial: only the player hears it.
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                    net.minecraft.core.Holder.direct(ChameleonSounds.WHISTLE),
                    net.minecraft.sounds.SoundSource.PLAYERS,
                    player.getX(), player.getY(), player.getZ(), 1.4f, 1.0f,
                    player.getRandom().nextLong()));
            return;
        }
        whistleEverywhere(player.level(), player.getX(), player.getY(), player.getZ());
    }

    /** Auto-whistle tick: every living hider whistles where he stands, and
     *  every offline ghost too. */
    private static void autoWhistle(MinecraftServer server) {
        // Offline and dead hiders are skipped here; offline ones whistle through their ghost below
        // instead.
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (VERSTECKER_SET.contains(p.getUUID()) && !DeathMode.is(p)) {
                whistle(p);
            }
        }
        for (CloneEntity ghost : OFFLINE_CLONE.values()) {
            // Only living ghosts in a server level whistle.
            if (ghost.isAlive() && ghost.level() instanceof ServerLevel level) {
                whistleAt(level, ghost.getX(), ghost.getY(), ghost.getZ());
            }
        }
    }

    /**
     * Each packet is placed at the listener's own position, so every player hears the sound no
     * matter where they stand.
     */
    private static void sound(MinecraftServer server, net.minecraft.sounds.SoundEvent event, float volume) {
        for (ServerPlayer p : PlayerLookup.all(server)) {
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                    net.minecraft.core.Holder.direct(event),
                    net.minecraft.sounds.SoundSource.MASTER,
                    p.getX(), p.getY(), p.getZ(), volume, 1.0f, p.getRandom().nextLong()));
        }
    }

    /** Shooting is disabled during the END and VOTE phases. */
    public static boolean shootingAllowed() {
        // Also true while IDLE, READY, HIDE and SEEK.
        return phase != Phase.END && phase != Phase.VOTE;
    }

    /**
     * Replaces every forced role at once; the input holds "name=role" lines.
     */
    public static void setForced(String encoded) {
        FORCED.clear();
        for (String line : encoded.split("\n")) {
            // `lastIndexOf` splits at the final '='; a line with no '=' or an empty name is
            // skipped.
            int eq = line.lastIndexOf('=');
            if (eq > 0) {
                try {
                    // A non-numeric role value drops only that line.
                    FORCED.put(line.substring(0, eq), Integer.parseInt(line.substring(eq + 1)));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    /** Starts a round. */
    public static boolean start(MinecraftServer server, ServerPlayer admin) {
        // Only one round at a time; the admin is told and nothing changes.
        if (phase != Phase.IDLE) {
            admin.sendSystemMessage(Component.literal("§c[Chameleon] Es läuft bereits eine Runde."));
            return false;
        }
        // The active map needs at least one spawn point, since hiders and later sucher are sent to
        // random spawns.
        List<GameData.Point> spawns = GameData.MAPS.get(GameData.mapName);
        if (spawns == null || spawns.isEmpty()) {
            admin.sendSystemMessage(Component.literal(
                    "§c[Chameleon] Keine Map mit Spawnpunkten - /chameleon map create <name> + /chameleon map spawnpoint <name>."));
            return false;
        }
        // Tutorial runners are not round participants.
        List<ServerPlayer> online = new ArrayList<>(PlayerLookup.all(server));
        online.removeIf(Tutorial::is);
        // With no one outside the tutorial, the start fails without a message.
        if (online.isEmpty()) return false;
        // Multiplayer needs at least one hider - single-player test runs
        // (1 online) slip through untouched.
        if (online.size() > 1 && online.size() < GameData.sucherCount + 1) {
            admin.sendSystemMessage(Component.literal(
                    "§c[Chameleon] Zu wenige Spieler für " + GameData.sucherCount
                            + " Sucher (" + online.size() + " online)."));
            return false;
        }

        // Players get 1200 ticks, which is 60 seconds, to ready up before `tick` aborts the start.
        phase = Phase.READY;
        ticksLeft = 20 * 60;
        READY.clear();
        WISH.clear();
        PLAYERS.clear();
        starterName = admin.getName().getString();
        // `NAMES` is filled here and never cleared by `cleanup`, so names stay available for the
        // HUD and chat.
        for (ServerPlayer p : online) {
            PLAYERS.add(p.getUUID());
            NAMES.put(p.getUUID(), p.getName().getString());
            // Each receiver gets their own payload, because the forced role shown depends on their
            // name.
            ServerPlayNetworking.send(p, readyOpen(0, online.size(), p));
        }
        sound(server, ChameleonSounds.START, 0.45f);
        return true;
    }

    // ---- roster HUD -------------------------------------------------------
    /** Pushes the HUD line to every player. Sucher get the delayed copy so
     *  they never see the live standings. */
    private static void broadcastHud(MinecraftServer server) {
        // IDLE and READY both map to 0.
        int phaseId = switch (phase) {
            case HIDE -> 1;
            case SEEK -> 2;
            case END -> 3;
            case VOTE -> 4;
            default -> 0;
        };
        // Both lines are built once per broadcast, not once per player.
        String live = hudLine(server, POINTS);
        String delayed = hudLine(server, DISPLAY);
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, new ken.chameleon.network.GameHudPayload(
                    phaseId, Math.max(0, ticksLeft / 20),
                    SUCHER_SET.contains(p.getUUID()) ? delayed : live));
        }
    }

    /** Format per player: name:sucher(0/1):alive(0/1):points:offline-sec.
     *  Offline players keep their line with a ticking offline timer. */
    private static String hudLine(MinecraftServer server, Map<UUID, Integer> points) {
        // One line per participant, taken from `PLAYERS`, including those who are offline.
        StringBuilder sb = new StringBuilder();
        for (UUID id : PLAYERS) {
            boolean isSucher = SUCHER_SET.contains(id);
            // A participant is listed if they are in a role set or have a recorded name.
            if (!isSucher && !VERSTECKER_SET.contains(id) && !NAMES.containsKey(id)) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // An offline player counts as alive only while they have an `OFFLINE` entry, including
            // one that has expired; an online player counts as alive unless in death mode, and
            // that holds for sucher too.
            boolean alive = p == null ? OFFLINE.containsKey(id) : !DeathMode.is(p);
            if (sb.length() > 0) sb.append('\n');
            sb.append(NAMES.getOrDefault(id, "?"))
                    .append(':').append(isSucher ? 1 : 0)
                    .append(':').append(alive ? 1 : 0)
                    .append(':').append(points.getOrDefault(id, 0))
                    .append(':').append(offlineSecs(id));
        }
        return sb.toString();
    }

    private static void clearHud(MinecraftServer server) {
        // Phase 0 with an empty roster clears the HUD on the client.
        ken.chameleon.network.GameHudPayload off = new ken.chameleon.network.GameHudPayload(0, 0, "");
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, off);
        }
    }

    // ---- ready screen -----------------------------------------------------
    private static ken.chameleon.network.GameReadyPayload readyOpen(int ready, int total, ServerPlayer receiver) {
        // The forced role is looked up by name: stored 1 (sucher) is sent as 1, stored 2 as 0, and
        // anything else as -1 for no forced role.
        int forcedRaw = FORCED.getOrDefault(receiver.getName().getString(), 0);
        int forced = forcedRaw == 1 ? 1 : forcedRaw == 2 ? 0 : -1;
        return new ken.chameleon.network.GameReadyPayload(ready, total, true, starterName,
                GameData.mapName + "\t" + GameData.display(GameData.mapName),
                GameData.AUTHORS.getOrDefault(GameData.mapName, ""),
                GameData.sucherCount, forced, readyList(receiver.level().getServer()),
                Math.max(0, ticksLeft / 20));
    }

    /** Live player list with ready state: "name:ready(0/1)" per line. */
    private static String readyList(MinecraftServer server) {
        // Lists only online participants, so the names shown match `onlineParticipants`.
        StringBuilder sb = new StringBuilder();
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (!PLAYERS.contains(p.getUUID())) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(p.getName().getString()).append(':')
                    .append(READY.contains(p.getUUID()) ? 1 : 0);
        }
        return sb.toString();
    }

    private static void broadcastReadyCount(MinecraftServer server) {
        // The count is built once and sent to participants only.
        ken.chameleon.network.GameReadyPayload update = ken.chameleon.network.GameReadyPayload.count(
                readyCount(server), onlineParticipants(server), readyList(server),
                Math.max(0, ticksLeft / 20));
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (PLAYERS.contains(p.getUUID())) {
                ServerPlayNetworking.send(p, update);
            }
        }
    }

    private static void broadcastReadyClose(MinecraftServer server) {
        // Counts of zero with an empty list close the ready screen; it goes to every online
        // player.
        ken.chameleon.network.GameReadyPayload close = ken.chameleon.network.GameReadyPayload.count(0, 0, "", 0);
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, close);
        }
    }

    /** Re-sends the ready screen to a player while the READY phase runs. */
    public static void sendReadyGui(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Outside READY nothing is sent.
        if (phase == Phase.READY) {
            ServerPlayNetworking.send(player,
                    readyOpen(readyCount(server), onlineParticipants(server), player));
        }
    }

    /** Aborts whatever is running; a started round returns everyone to the lobby. */
    public static void stop(MinecraftServer server, String reason) {
        // Nothing runs while idle, so there is nothing to stop.
        if (phase == Phase.IDLE) return;
        // During READY nobody has moved yet, so closing the screen is enough; later phases
        // teleport everyone back to the lobby.
        if (phase == Phase.READY) {
            broadcastReadyClose(server);
        } else {
            returnAllToLobby(server);
        }
        // `cleanup` sets the phase to IDLE before the closing message goes out.
        cleanup(server);
        message(server, "§eRUNDE BEENDET", reason, 3);
    }

    public static void setReady(MinecraftServer server, ServerPlayer player, int wish) {
        if (phase == Phase.READY && PLAYERS.contains(player.getUUID())) {
            // A later ready press overwrites the earlier wish.
            WISH.put(player.getUUID(), wish);
            // The count is only broadcast when the player becomes ready for the first time.
            if (READY.add(player.getUUID())) {
                broadcastReadyCount(server);
            }
            // the round starts once every online participant is ready
            if (readyCount(server) >= onlineParticipants(server)) {
                beginRound(server);
            }
        }
    }

    private static int offlineSecs(UUID id) {
        Integer t = OFFLINE.get(id);
        // Converts the remaining ticks to whole seconds; 0 when the player has no `OFFLINE` entry.
        return t == null ? 0 : Math.max(0, t / 20);
    }

    private static void whistleAt(ServerLevel level, double x, double y, double z) {
        whistleEverywhere(level, x, y, z);
    }

    /** Counts down the offline timers; on expiry the ghost starts glowing. */
    private static void tickOffline(MinecraftServer server) {
        // Returns right away when nobody is offline.
        if (OFFLINE.isEmpty()) return;
        for (Map.Entry<UUID, Integer> e : OFFLINE.entrySet()) {
            int left = e.getValue();
            // An expired timer stays at 0 and is skipped, so its ghost keeps counting as a hider.
            if (left <= 0) continue;
            left--;
            e.setValue(left);
            // Reaching exactly 0 happens once per absence, so the glow and the chat line fire only
            // once.
            if (left == 0) {
                CloneEntity clone = OFFLINE_CLONE.get(e.getKey());
                if (clone != null && clone.isAlive()) {
                    clone.setGlowingTag(true);
                }
                chat(server, "§f" + NAMES.getOrDefault(e.getKey(), "?")
                        + " §7ist nicht zurückgekommen — sein Versteck leuchtet jetzt auf!");
            }
            // Refreshes the HUD each time this counter crosses a whole second, including at 0.
            if (left % 20 == 0) {
                broadcastHud(server);
            }
        }
    }

    /** The ghost of an offline player was hit: the player counts as found
     *  and rejoins dead. */
    public static void onGhostHit(MinecraftServer server, CloneEntity clone) {
        // The clone is discarded even if it has no owner UUID.
        UUID id = clone.ownerUuid();
        clone.discard();
        if (id == null) return;
        OFFLINE.remove(id);
        OFFLINE_CLONE.remove(id);
        VERSTECKER_SET.remove(id);
        // The player left without being able to defend their hiding spot, so on return `onJoin`
        // puts them into death mode.
        DEAD_ON_REJOIN.add(id);
        chat(server, "§f" + NAMES.getOrDefault(id, "?") + " §7wurde gefunden §8(abwesend)");
        sound(server, ChameleonSounds.DEAD, 0.35f);
        broadcastHud(server);
        // A ghost hit only ends the round during SEEK; during HIDE it just removes the hider.
        if (phase == Phase.SEEK && hadVerstecker && aliveVerstecker(server) == 0) {
            endRound(server, true);
        }
    }

    /** Alive offline ghosts: player id -&gt; the ghost's owner id. */
    public static Map<UUID, Integer> offlineGhosts() {
        // Returns a new map holding only living ghosts; each value is the clone's `ownerId()`.
        Map<UUID, Integer> out = new HashMap<>();
        for (Map.Entry<UUID, CloneEntity> e : OFFLINE_CLONE.entrySet()) {
            if (e.getValue() != null && e.getValue().isAlive()) {
                out.put(e.getKey(), e.getValue().ownerId());
            }
        }
        return out;
    }

    private static void dropGhost(UUID id) {
        // Removes the ghost and the offline timer together, so `aliveVerstecker` no longer counts
        // this player.
        CloneEntity clone = OFFLINE_CLONE.remove(id);
        if (clone != null && clone.isAlive()) {
            clone.discard();
        }
        OFFLINE.remove(id);
    }

    /**
     * Called when a sucher hits a verstecker. Awards points for the hit,
     * the earlier the more.
     */
    public static void onFound(ServerPlayer shooter, ServerPlayer target) {
        // Hits outside SEEK give no points and remove no one.
        if (phase != Phase.SEEK) return;

        // The share of SEEK time left, clamped to 0..1; `Math.max(1, …)` avoids dividing by zero
        // when the seek time is 0.
        float rest = Math.max(0f, Math.min(1f, (float) ticksLeft / Math.max(1, GameData.seekTimeSec * 20)));
        // For example, with 300 s of seek time (6000 ticks) and 3000 ticks left, rest is 0.5, so
        // 100 + round(200 * 0.5) = 200 points; on the last tick it is 100.
        int pts = FUND_MIN + Math.round(FUND_BONUS * rest);
        POINTS.merge(shooter.getUUID(), pts, Integer::sum);

        // Only removes the target from the set; death mode is not set here.
        VERSTECKER_SET.remove(target.getUUID());
        MinecraftServer server = shooter.level().getServer();
        sound(server, ChameleonSounds.DEAD, 0.35f);

        // Collects finds for one combined title; every hit resets the window, so chain hits within
        // 8 ticks of each other share one message.
        FOUND_NAMES.add(target.getName().getString());
        String by = shooter.getName().getString();
        if (!FOUND_BY.contains(by)) FOUND_BY.add(by);
        foundCd = FOUND_WINDOW;
        // The chat line goes out per hit, while the title waits for `flushFinds`.
        chat(server, "§f" + by + " §7hat §f" + target.getName().getString() + " §7gefunden!");
    }

    // chain hits are batched into one "gefunden" message once the hits
    // settle down for FOUND_WINDOW ticks.
    private static final List<String> FOUND_NAMES = new ArrayList<>();
    private static final List<String> FOUND_BY = new ArrayList<>();
    private static int foundCd;
    /**
     * Ticks without a new hit before `tick` flushes the batch.
     */
    private static final int FOUND_WINDOW = 8;

    /** Chat prefix. */
    private static final String TAG = "§8[§c§lken's chameleon§r§8]§r ";

    private static void flushFinds(MinecraftServer server) {
        // Resetting first means a flush from `endRound` is not repeated by `tick`.
        foundCd = 0;
        if (FOUND_NAMES.isEmpty()) return;
        // The "still hidden" count is taken at flush time, so it already excludes every find in
        // the batch.
        message(server,
                "§c" + join(FOUND_NAMES, ", ", " & ") + " gefunden!",
                "§7von " + join(FOUND_BY, ", ", " & ") + " §8- §7noch " + aliveVerstecker(server) + " versteckt",
                2.5f);
        FOUND_NAMES.clear();
        FOUND_BY.clear();
    }

    /** Called when a player joins. */
    public static void onJoin(ServerPlayer player) {
        UUID id = player.getUUID();
        MinecraftServer server = player.level().getServer();

        // END counts as running, so a player who returns after the round ends stays in their role
        // until the vote; VOTE does not count.
        boolean running = phase == Phase.HIDE || phase == Phase.SEEK || phase == Phase.END;

        // New players, and anyone with saved tutorial progress, go into the tutorial and skip all
        // round handling.
        if (!GameData.KNOWN.contains(id) || GameData.TUTORIAL_PROGRESS.containsKey(id)) {
            // new - or mid-tutorial: every reconnect resumes the tutorial
            GameData.KNOWN.add(id);
            GameData.save(server);
            Tutorial.set(player, true);
            return;
        }

        // Clearing death mode first gives every branch below the same starting state.
        DeathMode.set(player, false);

        // Outside a running round, any stale ghost or pending death is dropped and the player goes
        // to the lobby.
        if (!running) {
            DEAD_ON_REJOIN.remove(id);
            dropGhost(id);
            toLobby(player);
            return;
        }

        // A player whose ghost was hit returns as a spectator.
        if (DEAD_ON_REJOIN.remove(id)) {
            dropGhost(id);
            DeathMode.set(player, true);
        } else if (OFFLINE.containsKey(id)) {
            CloneEntity ghost = OFFLINE_CLONE.get(id);
            if (ghost != null && ghost.isAlive()) {
                player.teleportTo(ghost.getX(), ghost.getY(), ghost.getZ());
                player.setYRot(ghost.getYRot());
                player.setYHeadRot(ghost.getYRot());
                player.setXRot(ghost.getXRot());
            }
            dropGhost(id);
            Verstecker.set(player, true);
            chat(server, "§f" + player.getName().getString() + " §7ist zurück im Spiel!");
        } else if (SUCHER_SET.contains(id)) {
            Sucher.set(player, true);
        } else if (PLAYERS.contains(id)) {
            DeathMode.set(player, true);
        } else {
            DeathMode.set(player, true);
            GameData.Point spawn = currentSpawn();
            if (spawn != null) {
                teleport(player, spawn);
            }
        }
        broadcastHud(server);
    }

    /** Sends a player who finished the tutorial to the lobby. */
    public static void toLobbyFromTutorial(ServerPlayer player) {
        toLobby(player);
    }

    /**
     * Clears all three round roles before setting the lobby state.
     */
    private static void toLobby(ServerPlayer player) {
        Verstecker.set(player, false);
        Sucher.set(player, false);
        DeathMode.set(player, false);
        Lobby.set(player, true);
        GameData.Point point = GameData.lobby;
        if (point != null) {
            teleport(player, point);
        } else {
            // With no lobby point set, the player is moved to a fixed spot in their current level.
            player.teleportTo(0.5, 65, 0.5);
        }
    }

    /**
     * Resets a player: during HIDE/SEEK to the current map spawn, otherwise
     * to the lobby point. Removes their clones and tells the operators.
     */
    public static void returnToSpawn(MinecraftServer server, ServerPlayer player) {
        // Only HIDE and SEEK use the map spawn; END and VOTE send the player to the lobby point.
        boolean running = phase == Phase.HIDE || phase == Phase.SEEK;
        GameData.Point target = running ? currentSpawn() : GameData.lobby;
        // With no target point, nothing happens: no teleport, no clone removal, no note.
        if (target == null) return;
        teleport(player, target);
        Clones.clear(player);
        Component note = Component.literal("§8[Chameleon] " + player.getName().getString()
                + " hat sich zum " + (running ? "Map-Spawn" : "Lobby-Punkt") + " zurückgesetzt.");
        // notify operators only
        for (ServerPlayer p : PlayerLookup.all(server)) {
            // Only online operators see the note.
            if (server.getPlayerList().isOp(p.nameAndId())) {
                p.sendSystemMessage(note);
            }
        }
    }

    private static GameData.Point currentSpawn() {
        var spawns = GameData.MAPS.get(GameData.mapName);
        // Always the map's first spawn point, not a random one.
        return spawns == null || spawns.isEmpty() ? null : spawns.get(0);
    }

    /** Called when a player disconnects. */
    public static void onDisconnect(ServerPlayer player) {
        Tutorial.onDisconnect(player);
        // Removing the ready flag means a player who comes back must press ready again.
        READY.remove(player.getUUID());
        PoseHitboxes.clear(player.getUUID());
        // A hiding verstecker who drops mid-round leaves a ghost clone
        // behind, which whistles once.
        Clones.clear(player);
        MinecraftServer server = player.level().getServer();
        // Only a living verstecker during HIDE or SEEK leaves a ghost behind. Everyone else loses
        // their role, except a sucher during HIDE or SEEK, whom onJoin makes sucher again.
        if ((phase == Phase.HIDE || phase == Phase.SEEK)
                && VERSTECKER_SET.contains(player.getUUID())
                && !DeathMode.is(player)) {
            CloneEntity ghost = Clones.createGhost(player);
            OFFLINE.put(player.getUUID(), OFFLINE_GRACE);
            OFFLINE_CLONE.put(player.getUUID(), ghost);
            if (player.level() instanceof ServerLevel level) {
                whistleAt(level, ghost.getX(), ghost.getY(), ghost.getZ());
            }
            chat(server, "§f" + player.getName().getString() + " §7ist weg — sein Versteck bleibt stehen §8(60 s)");
            broadcastHud(server);
        } else {
            VERSTECKER_SET.remove(player.getUUID());
            // During HIDE and SEEK a sucher keeps their set entry; in any other phase the role is
            // dropped.
            if (phase != Phase.HIDE && phase != Phase.SEEK) SUCHER_SET.remove(player.getUUID());
        }
        // A player who walks out during READY must not strand the room.
        if (phase == Phase.READY && readyCount(server) >= onlineParticipants(server)) {
            beginRound(server);
        }
    }

    /** Drives the round state machine once per server tick. */
    public static void tick(MinecraftServer server) {
        // Runs before the transition and pause checks, so find batches still flush during
        // transitions and pauses.
        if (foundCd > 0 && --foundCd <= 0) flushFinds(server);

        // while a transition plays the state machine holds; the pending
        // action runs once the countdown reaches transitionApplyAt.
        if (transitionCd > 0) {
            transitionCd--;
            if (transitionCd == transitionApplyAt && transitionAction != null) {
                Runnable action = transitionAction;
                transitionAction = null;
                action.run();
            }
            return;
        }
        // Paused rounds also freeze the offline grace timers.
        if (phase == Phase.IDLE || paused) return;

        tickOffline(server);
        // Decrementing before the phase checks means a phase that set `ticksLeft` to N reaches 0
        // after N ticks.
        ticksLeft--;

        // Refreshes the HUD once per second in HIDE, SEEK and END; VOTE refreshes its own below.
        if (ticksLeft % 20 == 0 && (phase == Phase.HIDE || phase == Phase.SEEK || phase == Phase.END)) {
            broadcastHud(server);
        }

        switch (phase) {
            case READY -> {
                // refresh the ready screen every second
                if (ticksLeft % 20 == 0) broadcastReadyCount(server);
                // When the 60 seconds run out, the start is called off and the chat lists who was
                // still not ready.
                if (ticksLeft <= 0) {
                    List<String> missing = new ArrayList<>();
                    for (ServerPlayer p : PlayerLookup.all(server)) {
                        if (PLAYERS.contains(p.getUUID()) && !READY.contains(p.getUUID())) {
                            missing.add(p.getName().getString());
                        }
                    }
                    broadcastReadyClose(server);
                    cleanup(server);
                    message(server, "§cSTART ABGEBROCHEN", "Nicht bereit: " + String.join(", ", missing), 4);
                }
            }
            case HIDE -> {
                // `hideTimeSec * 20` is the full hide time in ticks, used for the final-tenth
                // sound window.
                countdown(server, "Die Sucher kommen in %d", GameData.hideTimeSec * 20);
                if (ticksLeft <= 0) {
                    List<GameData.Point> spawns = GameData.MAPS.get(GameData.mapName);
                    // Only sucher get a transition screen here, with role 1; hiders keep playing.
                    Map<UUID, Integer> seekerRoles = new HashMap<>();
                    for (UUID id : SUCHER_SET) seekerRoles.put(id, 1);
                    // Pre-roll the seekers' map spawns; the teleport runs
                    // during the transition.
                    Map<UUID, GameData.Point> seekerTargets = new HashMap<>();
                    for (UUID id : SUCHER_SET) {
                        seekerTargets.put(id, spawns.get(RANDOM.nextInt(spawns.size())));
                    }
                    // No immediate step; the pre-rolled teleports run at the apply point.
                    transition(server, seekerRoles, () -> {}, () -> {
                        for (ServerPlayer p : PlayerLookup.all(server)) {
                            GameData.Point t = seekerTargets.get(p.getUUID());
                            if (t != null) {
                                teleport(p, t);
                            }
                        }
                    });
                    // The phase switches now, but because `tick` holds during the transition, the
                    // SEEK countdown only starts once the transition's 98 ticks are over.
                    phase = Phase.SEEK;
                    ticksLeft = GameData.seekTimeSec * 20;
                    tickSoundFlip = false;
                    photoReminded = false;
                    // Starts a fresh whistle interval, so the first auto-whistle comes one full
                    // interval into SEEK.
                    whistleCd = GameData.autoWhistleSec * 20;
                    sound(server, ChameleonSounds.SEEK, 0.45f);
                    message(server, "§cDIE SUCHER SIND LOS!", "Versteckt bleiben!", 3);
                }
            }
            case SEEK -> {
                countdown(server, "Noch %d Sekunden", GameData.seekTimeSec * 20);
                // Once per second: points are awarded and the scoreboard is pushed.
                if (ticksLeft % 20 == 0) {
                    tickPoints(server);
                    refreshScoreboard(server);
                }
                // An interval of 0 turns the auto-whistle off; for example, 30 seconds means a
                // whistle round every 600 ticks.
                if (GameData.autoWhistleSec > 0 && --whistleCd <= 0) {
                    whistleCd = GameData.autoWhistleSec * 20;
                    autoWhistle(server);
                }
                // Fires once when half the configured seek time is left; for example, 300 s fires
                // at 3000 ticks.
                if (!photoReminded && ticksLeft <= GameData.seekTimeSec * 20 * 0.5f) {
                    photoReminded = true;
                    remindPhoto(server);
                }
                // delayed sucher display catches up every 30s
                if (--displayCd <= 0) {
                    displayCd = DISPLAY_DELAY_TICKS;
                    DISPLAY.clear();
                    DISPLAY.putAll(POINTS);
                }
                // aliveVerstecker counts online players who are not in death mode, and offline
                // ghosts. The sucher-win check runs before the timeout, so a last find on the
                // final tick still counts as a sucher win.
                if (hadVerstecker && aliveVerstecker(server) == 0) {
                    // every verstecker found: the sucher win
                    endRound(server, true);
                } else if (ticksLeft <= 0) {
                    endRound(server, false);
                }
            }
            case END -> {
                // when END runs out, the photo vote starts
                if (ticksLeft <= 0) startVoting(server);
            }
            case VOTE -> {
                // After `finishVoting`, this result countdown takes over from `ticksLeft`.
                if (voteResultCd > 0) {
                    // the result stays up, then everyone returns to the lobby
                    if (--voteResultCd <= 0) {
                        // 160 ticks, which is 8 seconds, after the result, everyone goes back to
                        // the lobby and the round is reset.
                        returnAllToLobby(server);
                        cleanup(server);
                    }
                } else if (ticksLeft <= 0) {
                    finishVoting(server);
                } else if (ticksLeft % 20 == 0) {
                    broadcastHud(server);
                }
            }
            default -> {}
        }
    }

    // ---- transitions ------------------------------------------------------

    private static void beginRound(MinecraftServer server) {
        // Closes the ready screen for everyone, including players who are not participants.
        broadcastReadyClose(server);
        // count the round for the active lobby
        if (GameData.activeLobby != null) {
            GameData.LOBBY_ROUNDS.merge(GameData.activeLobby, 1, Integer::sum);
            GameData.save(server);
        }

        // Participants who are offline at this moment are left out of the role pick.
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (PLAYERS.contains(p.getUUID())) {
                players.add(p);
            }
        }
        // The shuffle makes the choice random among players with the same wish.
        Collections.shuffle(players, RANDOM);

        VERSTECKER_SET.clear();
        SUCHER_SET.clear();
        POINTS.clear();
        DISPLAY.clear();
        displayCd = DISPLAY_DELAY_TICKS;
        // lobby rounds continue the existing standings
        for (Map.Entry<UUID, GameData.LobbyScore> e : GameData.activeScores().entrySet()) {
            POINTS.put(e.getKey(), e.getValue().points);
        }
        DISPLAY.putAll(POINTS);

        // Roles combine the GUI wishes with the operator's forced roles:
        //   1. forced "sucher" always seeks
        //   2. forced "verstecker" is excluded from seeking
        //   3. remaining sucher slots fill sucher-wish first, then the
        //      undecided, then verstecker-wish players.
        Set<UUID> sucherPick = new HashSet<>();
        List<ServerPlayer> wantSucher = new ArrayList<>();
        List<ServerPlayer> dontCare = new ArrayList<>();
        List<ServerPlayer> wantVerstecker = new ArrayList<>();
        for (ServerPlayer p : players) {
            int forced = FORCED.getOrDefault(p.getName().getString(), 0);
            // A forced sucher is picked no matter how many slots there are, so the number of
            // sucher can exceed `target`.
            if (forced == 1) {
                sucherPick.add(p.getUUID());
            } else if (forced != 0) {
                continue;
            } else {
                // Wish 2 means sucher, 1 means verstecker, and anything else counts as undecided.
                int wish = WISH.getOrDefault(p.getUUID(), 0);
                (wish == 2 ? wantSucher : wish == 1 ? wantVerstecker : dontCare).add(p);
            }
        }
        // a single player gets at most one sucher slot; otherwise at least
        // one player stays verstecker. If no slot is left but someone wants
        // to seek, one sucher is allowed.
        int target = players.size() == 1
                ? Math.min(GameData.sucherCount, 1)
                : Math.min(GameData.sucherCount, players.size() - 1);
        if (target == 0 && !wantSucher.isEmpty()) target = 1;
        // Forced sucher already count toward `target`; for example, target 2, wantSucher [A] and
        // dontCare [B, C] picks A, then B.
        for (List<ServerPlayer> pool : List.of(wantSucher, dontCare, wantVerstecker)) {
            for (ServerPlayer p : pool) {
                if (sucherPick.size() >= target) break;
                sucherPick.add(p.getUUID());
            }
        }
        // `floorMod` keeps any index inside the table; for example, -1 picks 18000.
        int[] times = {1000, 6000, 13000, 18000}; // morning, midday, evening, night
        // Index 4 takes the map's own time, defaulting to 0.
        int dayTime = GameData.dayTimeIdx == 4
                ? GameData.MAP_TIMES.getOrDefault(GameData.mapName, 0)
                : times[Math.floorMod(GameData.dayTimeIdx, times.length)];
        String[] weather = {"clear", "rain", "thunder"};
        // Runs the commands as the server console with their feedback suppressed.
        CommandSourceStack console = server.createCommandSourceStack().withSuppressedOutput();
        server.getCommands().performPrefixedCommand(console, "time set " + dayTime);
        server.getCommands().performPrefixedCommand(console, "weather "
                + weather[Math.floorMod(GameData.weatherIdx, weather.length)]);

        List<GameData.Point> spawns = GameData.MAPS.get(GameData.mapName);
        // Only hiders get a transition payload, with role 0; sucher get none and see the swap
        // right away.
        Map<UUID, Integer> roles = new HashMap<>();
        for (ServerPlayer p : players) {
            if (!sucherPick.contains(p.getUUID())) {
                roles.put(p.getUUID(), 0);
            }
        }

        List<ServerPlayer> round = new ArrayList<>(players);
        // Pre-roll every player's target: sucher wait at the lobby point,
        // verstecker get a random map spawn.
        Map<UUID, GameData.Point> targets = new HashMap<>();
        for (ServerPlayer p : round) {
            targets.put(p.getUUID(), sucherPick.contains(p.getUUID())
                    ? lobbyPoint(server) : spawns.get(RANDOM.nextInt(spawns.size())));
        }
        // Roles, set membership and the sucher teleport happen at once; hiders only reach their
        // map spawn at the transition's apply point.
        transition(server, roles, () -> {
            for (ServerPlayer p : round) {
                boolean isSucher = sucherPick.contains(p.getUUID());
                DeathMode.set(p, false);
                Lobby.set(p, false);
                if (isSucher) {
                    Verstecker.set(p, false);
                    Sucher.set(p, true);
                    SUCHER_SET.add(p.getUUID());
                    teleport(p, targets.get(p.getUUID()));
                } else {
                    Sucher.set(p, false);
                    Verstecker.set(p, true);
                    VERSTECKER_SET.add(p.getUUID());
                }
                Lobby.smoke(p);
            }
            // Set after the roles are filled, so a round made up only of sucher never counts as
            // found-by-all.
            hadVerstecker = !VERSTECKER_SET.isEmpty();
        }, () -> {
            for (ServerPlayer p : round) {
                if (!sucherPick.contains(p.getUUID())) {
                    teleport(p, targets.get(p.getUUID()));
                }
            }
        });
        // HIDE time only starts counting once the transition finishes, because `tick` holds until
        // then.
        phase = Phase.HIDE;
        ticksLeft = GameData.hideTimeSec * 20;
        tickSoundFlip = false;
        sound(server, ChameleonSounds.HIDE, 0.45f);
        message(server, "§aVERSTECKT EUCH!", "Die Sucher warten noch", 3);
    }

    private static void startVoting(MinecraftServer server) {
        // If `Photos.start` returns false, there is no vote and everyone goes straight back to the
        // lobby.
        if (!Photos.start(server, new ArrayList<>(PLAYERS))) {
            returnAllToLobby(server);
            cleanup(server);
            return;
        }
        phase = Phase.VOTE;
        // 1200 ticks, which is 60 seconds, to vote.
        ticksLeft = 1200;
        voteResultCd = 0;
        broadcastHud(server);
    }

    public static void finishVoting(MinecraftServer server) {
        // The result countdown guard makes sure the result is only decided and shown once.
        if (phase == Phase.VOTE && voteResultCd <= 0) {
            Photos.result(server);
            voteResultCd = 160;
            // Syncing here lets sucher see the final numbers while the result is shown.
            DISPLAY.clear();
            DISPLAY.putAll(POINTS);
            refreshScoreboard(server);
            broadcastHud(server);
        }
    }

    public static void skipPhase(MinecraftServer server) {
        if (phase == Phase.END) {
            // Only shortens the phase: anything above 100 ticks (5 seconds) is cut to 100, and
            // shorter times stay as they are.
            if (ticksLeft > 100) {
                ticksLeft = 100;
            }
            message(server, "§eGLEICH GEHT ES ZUR WAHL", "Noch 5 Sekunden", 2.5f);
        } else if (phase == Phase.VOTE) {
            finishVoting(server);
        } else if (phase == Phase.HIDE || phase == Phase.SEEK) {
            if (ticksLeft > 100) {
                ticksLeft = 100;
            }
            message(server, phase == Phase.HIDE ? "§eDIE SUCHER KOMMEN GLEICH!" : "§eGLEICH IST SCHLUSS!",
                    "Noch 5 Sekunden", 2.5f);
        }
    }

    public static void extendPhase(MinecraftServer server, int seconds) {
        // Zero or negative amounts change nothing.
        if (seconds <= 0) return;
        if (phase == Phase.HIDE) {
            ticksLeft += seconds * 20;
            // The saved hide or seek time grows too, so the countdown window and the find scaling
            // in `onFound` use the longer length, and later rounds keep it.
            GameData.hideTimeSec += seconds;
        } else if (phase == Phase.SEEK) {
            ticksLeft += seconds * 20;
            GameData.seekTimeSec += seconds;
        } else {
            // During END, or once a vote result is showing, nothing is added and nothing is saved.
            if (phase != Phase.VOTE || voteResultCd != 0) return;
            ticksLeft += seconds * 20;
        }
        GameData.save(server);
        message(server, "§a+" + seconds + " SEKUNDEN",
                phase == Phase.HIDE ? "Mehr Zeit zum Verstecken"
                        : phase == Phase.VOTE ? "Mehr Zeit zum Abstimmen" : "Mehr Zeit zum Suchen", 2.5f);
        broadcastHud(server);
    }

    /** Countdown: the final tenth of the time ticks with alternating sounds,
     *  the last 10 seconds show a message. */
    private static void countdown(MinecraftServer server, String format, int totalTicks) {
        // Acts only on whole seconds and stops at 0.
        if (ticksLeft % 20 != 0) return;
        int sec = ticksLeft / 20;
        if (sec <= 0) return;
        // The final tenth of the phase; for example, 6000 ticks gives the last 600 ticks, which is
        // 30 seconds of alternating sounds.
        if (ticksLeft <= totalTicks / 10) {
            sound(server, tickSoundFlip ? ChameleonSounds.TIME_OUT : ChameleonSounds.TIME_IN, 0.3f);
            tickSoundFlip = !tickSoundFlip;
        }
        // Titles appear only for the last 10 seconds.
        if (sec <= 10) {
            message(server, "§e" + String.format(format, sec), "", 1);
        }
    }

    private static void remindPhoto(MinecraftServer server) {
        for (ServerPlayer p : PlayerLookup.all(server)) {
            // Reminds only living hiders who have no photo yet.
            if (!VERSTECKER_SET.contains(p.getUUID()) || DeathMode.is(p)) continue;
            if (Photos.has(p)) continue; // already took a photo
            ServerPlayNetworking.send(p, new ken.chameleon.network.GameMessagePayload(
                    "§e# = FOTO VOM VERSTECK", "Die halbe Zeit ist um", 30));
            p.sendSystemMessage(Component.literal(
                    TAG + "§7Halt dein Versteck mit §f#§7 fest - nach der Runde wird das beste gewählt."));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                    net.minecraft.core.Holder.direct(ChameleonSounds.BEEP),
                    net.minecraft.sounds.SoundSource.MASTER,
                    p.getX(), p.getY(), p.getZ(), 0.5f, 0.9f, p.getRandom().nextLong()));
        }
    }

    /** Photos are allowed for a living hider during HIDE/SEEK, and always
     *  to leave photo mode again. */
    public static boolean canPhoto(ServerPlayer player) {
        // Being in photo mode always allows leaving it again, whatever the phase.
        if (PHOTO_RETURN.containsKey(player.getUUID())) return true; // close
        return (phase == Phase.HIDE || phase == Phase.SEEK)
                && VERSTECKER_SET.contains(player.getUUID())
                && !DeathMode.is(player);
    }

    public static boolean inPhotoMode(ServerPlayer player) {
        return PHOTO_RETURN.containsKey(player.getUUID());
    }

    /** Remembers where the player died, for the photo mode. */
    static void rememberDeathSpot(ServerPlayer player) {
        DEATH_SPOT.put(player.getUUID(),
                new double[] {player.getX(), player.getY(), player.getZ(), player.getYRot()});
    }

    /** # while dead: toggle perspective - to the death spot and back. */
    public static void togglePhotoMode(ServerPlayer player) {
        UUID id = player.getUUID();
        // Removing the stored return point both checks for photo mode and leaves it.
        double[] back = PHOTO_RETURN.remove(id);
        if (back != null) {
            player.teleportTo(back[0], back[1], back[2]);
            player.setYRot((float) back[3]);
            // re-assert the spectator setup; the death spot stays where he died
            double[] spot = DEATH_SPOT.get(id);
            DeathMode.set(player, false);
            DeathMode.set(player, true);
            DEATH_SPOT.put(id, spot);
            ServerPlayNetworking.send(player, new ken.chameleon.network.DeathPhotoPayload(false));
            return;
        }
        double[] spot = DEATH_SPOT.get(id);
        // Entering photo mode needs a saved death spot and active death mode.
        if (spot == null || !DeathMode.is(player)) return;
        // Stores where the player is now, so that the next toggle brings them back.
        PHOTO_RETURN.put(id, new double[] {player.getX(), player.getY(), player.getZ(), player.getYRot()});
        player.teleportTo(spot[0], spot[1], spot[2]);
        player.setYRot((float) spot[3]);
        player.setYHeadRot((float) spot[3]);
        // make the body visible for the photo
        player.removeEffect(MobEffects.INVISIBILITY);
        ServerPlayNetworking.send(player, new ken.chameleon.network.DeathPhotoPayload(true));
        // resend the player's pose for the photo
        String pose = KenChameleon.poseOf(id);
        if (pose != null) {
            ServerPlayNetworking.send(player, new ken.chameleon.network.PosePayload(player.getId(), pose));
        }
    }

    /** Session key: "lobby\t<name>\t<round>" inside a lobby,
     *  "casual\t<map>" outside. */
    static String session() {
        if (GameData.activeLobby != null) {
            // The lobby round number defaults to 1 when the lobby has no count yet.
            return "lobby\t" + GameData.activeLobby + "\t"
                    + GameData.LOBBY_ROUNDS.getOrDefault(GameData.activeLobby, 1);
        }
        // A missing map name shows as "?".
        return "casual\t" + (GameData.mapName == null ? "?" : GameData.mapName);
    }

    /** Adds points to a player's round total. */
    static void addPoints(UUID id, int points) {
        // Adds to any existing total, or starts a new one.
        POINTS.merge(id, points, Integer::sum);
    }

    static String nameOf(UUID id) {
        return NAMES.getOrDefault(id, "?");
    }

    /** Posts a plain chat line with the mod tag. */
    static void chatLine(MinecraftServer server, String text) {
        chat(server, text);
    }

    private static void endRound(MinecraftServer server, boolean sucherWin) {
        // Flushing first makes the last find's title appear before the win message.
        flushFinds(server); // resolve pending find batches before the big message
        phase = Phase.END;
        // A sucher win gives a short END; a timeout gives the long reveal.
        ticksLeft = sucherWin ? END_TICKS_FOUND : END_TICKS_REVEAL;
        message(server,
                sucherWin ? "§cDIE SUCHER GEWINNEN!" : "§aDIE VERSTECKER GEWINNEN!",
                sucherWin ? "Alle Verstecker gefunden" : "Die Zeit ist abgelaufen",
                5);
        sound(server, ChameleonSounds.GAMEOVER, 0.45f);
        if (!sucherWin) {
            sound(server, ChameleonSounds.REVEAL, 0.4f);
        }

        // Reveal: every surviving hider, their clones and offline ghosts
        // glow in their own color slot.
        if (!sucherWin) {
            // The color slot moves on for every hider in the set, including offline or dead ones,
            // so each hider keeps a fixed slot.
            int i = 0;
            for (UUID id : VERSTECKER_SET) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null && !DeathMode.is(p)) {
                    p.addEffect(new MobEffectInstance(MobEffects.GLOWING, MobEffectInstance.INFINITE_DURATION, 0, false, false));
                    RevealGlow.add(server, i, p);
                    for (CloneEntity clone : Clones.of(p)) {
                        RevealGlow.add(server, i, clone);
                    }
                }
                // The ghost of an offline hider glows in that hider's color slot.
                CloneEntity ghost = OFFLINE_CLONE.get(id);
                if (ghost != null && ghost.isAlive()) {
                    RevealGlow.add(server, i, ghost);
                }
                i++;
            }
            // more hiders than colors: colors repeat
            if (VERSTECKER_SET.size() > RevealGlow.colorCount()) {
                KenChameleon.LOGGER.info(
                        "[Chameleon] Reveal: {} Verstecker, aber nur {} Farben - Farben wiederholen sich.",
                        VERSTECKER_SET.size(), RevealGlow.colorCount());
            }
        }

        // sucher win bonus
        if (sucherWin) {
            // Every sucher in the set gets the bonus, whether online or not.
            for (UUID id : SUCHER_SET) {
                POINTS.merge(id, SUCHER_WIN_BONUS, Integer::sum);
            }
        }
        // end-of-round shows the live numbers to everyone
        DISPLAY.clear();
        DISPLAY.putAll(POINTS);
        refreshScoreboard(server);
        // outcome recap in chat
        if (sucherWin) {
            List<String> seeker = namesOf(server, SUCHER_SET);
            if (!seeker.isEmpty()) {
                chat(server, "§f" + names(seeker) + " §7"
                        + (seeker.size() == 1 ? "hat" : "haben") + " alle gefunden!");
            }
        } else {
            List<String> survivors = namesOf(server, VERSTECKER_SET);
            if (!survivors.isEmpty()) {
                chat(server, "§f" + names(survivors) + " §7"
                        + (survivors.size() == 1 ? "wurde" : "wurden") + " nicht gefunden!");
            }
        }

        // The ranking uses the points after the win bonus, and those are also the values saved to
        // the lobby.
        chatScores(server);
        saveLobbyScores(server);

        // players stay on the map; the return to the lobby follows the vote.
    }

    /**
     * One point tick (every second): each living verstecker earns base
     * points, more the closer a sucher is (within FERN_DIST), plus a bonus
     * while a sucher watches. A sucher counts as watching inside a forward
     * cone (cos >= 0.82, ~35°) with a clear line of sight.
     */
    private static void tickPoints(MinecraftServer server) {
        List<ServerPlayer> sucher = new ArrayList<>();
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (SUCHER_SET.contains(p.getUUID())) sucher.add(p);
        }
        for (ServerPlayer p : PlayerLookup.all(server)) {
            // Only living hiders who are online earn points; offline ghosts earn none.
            if (!VERSTECKER_SET.contains(p.getUUID()) || DeathMode.is(p)) continue;
            int pts = BASE_PER_SEC;
            double best = Double.MAX_VALUE;
            boolean watched = false;
            for (ServerPlayer s : sucher) {
                // Sucher in another level don't affect distance or sight.
                if (s.level() != p.level()) continue;
                double dist = s.position().distanceTo(p.position());
                best = Math.min(best, dist);
                // Sight is only tested within 20 blocks, and the search stops at the first sucher
                // who sees the hider.
                if (!watched && dist <= SICHT_DIST && looksAt(s, p)) {
                    watched = true;
                }
            }
            if (best <= FERN_DIST) {
                // the closer the nearest sucher, the bigger the bonus
                double t = Math.max(0, (best - NAH_DIST) / (FERN_DIST - NAH_DIST));
                pts += (int) Math.round(NAH_PTS - t * (NAH_PTS - FERN_PTS));
            }
            if (watched) {
                pts += SICHT_PTS;
            }
            POINTS.merge(p.getUUID(), pts, Integer::sum);

            // Shows the new total; the bracket shows the sight bonus when watched, otherwise the
            // per-second rate while a sucher is near.
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(
                    Component.literal("§6⭐ " + POINTS.getOrDefault(p.getUUID(), 0) + " Punkte"
                            + (watched ? " §c(im Blickfeld! +" + SICHT_PTS + ")"
                                    : best <= FERN_DIST ? " §e(+" + pts + "/s)" : ""))));
        }
    }

    private static boolean looksAt(ServerPlayer seeker, ServerPlayer target) {
        Vec3 eye = seeker.getEyePosition();
        // whole-body view test (centre of the hitbox), not just the head
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 dir = to.subtract(eye);
        // If the eye and the target are about the same point, that counts as looking.
        if (dir.lengthSqr() < 1.0e-6) return true;
        // 0.82 lets the body centre be up to about 35 degrees off the look direction.
        if (seeker.getLookAngle().dot(dir.normalize()) < SICHT_COS) return false;
        // Only block colliders are checked, with fluids ignored; a miss means the view is clear.
        return seeker.level().clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, seeker)).getType() == HitResult.Type.MISS;
    }

    // ---- scoreboard -------------------------------------------------------

    private static void refreshScoreboard(MinecraftServer server) {
        ServerScoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE);
        // The objective is created once, on first use.
        if (objective == null) {
            objective = scoreboard.addObjective(OBJECTIVE, ObjectiveCriteria.DUMMY,
                    Component.literal("§6⭐ Punkte"), ObjectiveCriteria.RenderType.INTEGER, true, null);
        }
        // Score packets go to each viewer separately, so sucher and the others can see different
        // numbers on the same objective.
        for (ServerPlayer viewer : PlayerLookup.all(server)) {
            // sucher see the delayed standings, everyone else the live ones
            boolean live = !SUCHER_SET.contains(viewer.getUUID());
            Map<UUID, Integer> src = live ? POINTS : DISPLAY;
            for (UUID id : PLAYERS) {
                String name = NAMES.get(id);
                // Participants with no recorded name are skipped.
                if (name == null) continue;
                viewer.connection.send(new net.minecraft.network.protocol.game.ClientboundSetScorePacket(
                        name, objective.getName(), src.getOrDefault(id, 0), Optional.empty(), Optional.empty()));
            }
        }
    }

    private static void clearScoreboard(MinecraftServer server) {
        ServerScoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE);
        if (objective != null) {
            scoreboard.removeObjective(objective);
        }
    }

    private static void returnAllToLobby(MinecraftServer server) {
        // Resets every online player, not just round participants.
        for (ServerPlayer p : PlayerLookup.all(server)) {
            p.removeEffect(MobEffects.GLOWING);
            Clones.clear(p);
            DeathMode.set(p, false);
            Verstecker.set(p, false);
            Sucher.set(p, false);
            Lobby.set(p, true);
            teleport(p, lobbyPoint(server));
        }
    }

    private static GameData.Point lobbyPoint(MinecraftServer server) {
        if (GameData.lobby != null) return GameData.lobby;
        // With no lobby point set, players go to x/z 0.5 in the overworld at the height of the
        // world spawn.
        BlockPos spawn = server.overworld().getRespawnData().pos();
        return new GameData.Point("minecraft:overworld", 0.5, spawn.getY(), 0.5, 0f, 0f);
    }

    private static void cleanup(MinecraftServer server) {
        // Dropping a pending transition keeps its action from running after the reset.
        transitionCd = 0;
        transitionAction = null;
        // Clients only get an unpause message if the round was actually paused.
        if (paused) {
            paused = false;
            GameRoundPayload out = GameRoundPayload.pause(false);
            for (ServerPlayer p : PlayerLookup.all(server)) {
                ServerPlayNetworking.send(p, out);
            }
        }
        phase = Phase.IDLE;
        voteResultCd = 0;
        FOUND_NAMES.clear();
        FOUND_BY.clear();
        foundCd = 0;
        DEATH_SPOT.clear();
        PHOTO_RETURN.clear();
        Photos.clear(server);
        RevealGlow.clear(server);
        // strip any remaining glow
        for (ServerPlayer p : PlayerLookup.all(server)) {
            p.removeEffect(MobEffects.GLOWING);
            p.setGlowingTag(false);
        }
        // Loops over a copy of the keys, because `dropGhost` removes entries from `OFFLINE_CLONE`.
        for (UUID id : new ArrayList<>(OFFLINE_CLONE.keySet())) {
            dropGhost(id);
        }
        OFFLINE.clear();
        OFFLINE_CLONE.clear();
        DEAD_ON_REJOIN.clear();
        READY.clear();
        WISH.clear();
        // `NAMES` and `FORCED` survive the reset.
        PLAYERS.clear();
        VERSTECKER_SET.clear();
        SUCHER_SET.clear();
        POINTS.clear();
        DISPLAY.clear();
        clearScoreboard(server);
        clearHud(server);
    }

    // ---- helpers ----------------------------------------------------------

    private static int aliveVerstecker(MinecraftServer server) {
        int n = 0;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (VERSTECKER_SET.contains(p.getUUID()) && !DeathMode.is(p)) n++;
        }
        // Every `OFFLINE` entry adds one, including expired timers, so a ghost that was never hit
        // keeps the round going.
        return n + OFFLINE.size();
    }

    /**
     * Counts only ready players who are online.
     */
    private static int readyCount(MinecraftServer server) {
        int n = 0;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (READY.contains(p.getUUID())) n++;
        }
        return n;
    }

    /** Transition: sends the transition to every player with a role, runs
     *  begin right away and the action later, once the countdown reaches
     *  TRANSITION_APPLY. */
    private static void transition(MinecraftServer server, Map<UUID, Integer> roles,
                                   Runnable begin, Runnable action) {
        for (ServerPlayer p : PlayerLookup.all(server)) {
            Integer role = roles.get(p.getUUID());
            if (role != null) {
                ServerPlayNetworking.send(p, new ken.chameleon.network.TransitionPayload(role));
            }
        }
        // Starting a new transition replaces any action still pending from the last one.
        if (begin != null) begin.run();
        transitionCd = TRANSITION_TICKS;
        transitionApplyAt = TRANSITION_APPLY;
        transitionAction = action;
    }

    private static int onlineParticipants(MinecraftServer server) {
        int n = 0;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (PLAYERS.contains(p.getUUID())) n++;
        }
        return n;
    }

    private static void message(MinecraftServer server, String main, String sub, float holdSec) {
        ken.chameleon.network.GameMessagePayload payload = new ken.chameleon.network.GameMessagePayload(
                main, sub, Math.round(holdSec * 10));
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    private static void chat(MinecraftServer server, String text) {
        Component line = Component.literal(TAG + text);
        for (ServerPlayer p : PlayerLookup.all(server)) {
            p.sendSystemMessage(line);
        }
    }

    /** "a, b & c" with grey commas between white names. */
    private static String names(List<String> list) {
        return join(list, "§7, §f", "§7 & §f");
    }

    /**
     * For example, [a, b, c] becomes "a, b & c", a single name is returned as is, and an empty
     * list gives "".
     */
    private static String join(List<String> list, String sep, String last) {
        if (list.isEmpty()) return "";
        if (list.size() == 1) return list.get(0);
        return String.join(sep, list.subList(0, list.size() - 1)) + last + list.get(list.size() - 1);
    }

    /** Sorted by name. */
    private static List<String> namesOf(MinecraftServer server, Set<UUID> ids) {
        List<String> out = new ArrayList<>();
        // Names are sorted alphabetically, and missing ones show as "?".
        for (UUID id : ids) out.add(NAMES.getOrDefault(id, "?"));
        Collections.sort(out);
        return out;
    }

    /** Stores the round's points in the lobby standings (creates entries
     *  for new players). No-op outside a lobby. */
    private static void saveLobbyScores(MinecraftServer server) {
        // Without an active lobby, nothing is saved.
        if (GameData.activeLobby == null) return;
        Map<UUID, GameData.LobbyScore> scores = GameData.LOBBIES.computeIfAbsent(
                GameData.activeLobby, k -> new HashMap<>());
        for (UUID id : PLAYERS) {
            String name = NAMES.getOrDefault(id, "?");
            int pts = POINTS.getOrDefault(id, 0);
            GameData.LobbyScore entry = scores.get(id);
            if (entry == null) {
                scores.put(id, new GameData.LobbyScore(name, pts));
            } else {
                entry.name = name; // keeps the name current
                entry.points = pts;
            }
        }
        GameData.save(server);
    }

    /** 1st gold, 2nd grey, 3rd red - the rest dark grey. */
    private static void chatScores(MinecraftServer server) {
        List<UUID> list = new ArrayList<>(PLAYERS);
        if (list.isEmpty()) return;
        // Sorted by points, highest first.
        list.sort((a, b) -> Integer.compare(POINTS.getOrDefault(b, 0), POINTS.getOrDefault(a, 0)));
        chat(server, "§7Endstand:");
        int rank = 1;
        for (UUID id : list) {
            String medal = switch (rank) {
                case 1 -> "§6①";
                case 2 -> "§7②";
                case 3 -> "§c③";
                default -> "§8" + rank + ".";
            };
            // Players in neither role set are listed as found.
            String role = SUCHER_SET.contains(id) ? "§9Sucher"
                    : VERSTECKER_SET.contains(id) ? "§aVerstecker" : "§8Gefunden";
            String line = "§8 │ " + medal + " §f" + NAMES.getOrDefault(id, "?") + " §8- "
                    + role + " §8- §e" + POINTS.getOrDefault(id, 0) + " §7Punkte";
            for (ServerPlayer viewer : PlayerLookup.all(server)) {
                viewer.sendSystemMessage(Component.literal(line));
            }
            rank++;
        }
    }

    static void teleport(ServerPlayer p, GameData.Point point) {
        MinecraftServer server = p.level().getServer();
        // The point's dimension string is parsed as a resource key; if that level isn't loaded,
        // the overworld is used instead.
        ServerLevel level = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, Identifier.parse(point.dim)));
        if (level == null) {
            KenChameleon.LOGGER.warn("[Chameleon] Dimension {} nicht geladen - Fallback Overworld", point.dim);
            level = server.overworld();
        }
        p.teleportTo(level, point.x, point.y, point.z, Set.of(), point.yaw, point.pitch, true);
    }
}
