/*
 * Sets up the mod's server side. It registers game content, creative-tab entries and the command,
 * declares every network payload type with its direction, and installs the server receivers that
 * handle each player request. Pose, skin and painting state that clients report is kept in three
 * concurrent maps keyed by player UUID. This state is relayed to the other players as it changes,
 * then replayed in full to anyone who joins, including their own entries re-addressed to their new
 * entity id. Each serverbound receiver is installed after its type's serverbound registration, and
 * Fabric rejects a receiver whose payload type is not yet registered.
 */
package ken.chameleon;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ken.chameleon.block.ChameleonBlocks;
import ken.chameleon.command.ChameleonCommand;
import ken.chameleon.game.ChameleonEntities;
import ken.chameleon.game.Clones;
import ken.chameleon.game.GameData;
import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.MapShots;
import ken.chameleon.game.PaintballEntity;
import ken.chameleon.game.Photos;
import ken.chameleon.game.PoseHitboxes;
import ken.chameleon.game.Roles;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Tutorial;
import ken.chameleon.game.Verstecker;
import ken.chameleon.network.ClonePayload;
import ken.chameleon.network.CloneStatePayload;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.DeathPhotoPayload;
import ken.chameleon.network.DummySkinPayload;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameHudPayload;
import ken.chameleon.network.GameMenuPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.GameReadyPayload;
import ken.chameleon.network.GameRoundPayload;
import ken.chameleon.network.HitboxPayload;
import ken.chameleon.network.LobbySwitchPayload;
import ken.chameleon.network.MapImagePayload;
import ken.chameleon.network.PaintingPayload;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ReloadPayload;
import ken.chameleon.network.ScreenshotRequestPayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.SplashPayload;
import ken.chameleon.network.TransitionPayload;
import ken.chameleon.network.TutorialCrossPayload;
import ken.chameleon.network.TutorialPayload;
import ken.chameleon.network.TutorialPointPayload;
import ken.chameleon.network.VotePayload;
import ken.chameleon.network.VoteStatePayload;
import ken.chameleon.network.WhistlePayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point that Fabric runs once at load; all shared state is static, so the relay maps live
 * for the whole server process.
 */
public class KenChameleon implements ModInitializer {
    /**
     * Serves as the logger name and as the namespace for every identifier built by id().
     */
    public static final String MOD_ID = "ken-chameleon";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** server-side: wer sich gerade versteckt (Pose) und wer fremde Skins trägt */
    private static final Map<UUID, String> POSES = new ConcurrentHashMap<>();
    /**
     * Holds the payload as last relayed, including the sender's entity id at that moment; JOIN
     * rebuilds it because entity ids change when a player reconnects, while the UUID key stays
     * stable.
     */
    private static final Map<UUID, SkinPayload> SKINS = new ConcurrentHashMap<>();
    /** wer gerade das Maler-Werkzeug nutzt */
    private static final Set<UUID> PAINTING = ConcurrentHashMap.newKeySet();

    /**
     * Returns null for a player who is not hiding, because an empty pose removes the entry instead
     * of storing it.
     */
    public static String poseOf(UUID id) { return POSES.get(id); }
    /**
     * Returns null when the player shows their real skin, since an empty data array removes the
     * entry.
     */
    public static SkinPayload skinOf(UUID id) { return SKINS.get(id); }

    /**
     * Runs the content initializers first so that the static block and entity fields read later by
     * the tab listener and the shoot handler are already filled.
     */
    @Override
    public void onInitialize() {
        Verstecker.init();
        ChameleonSounds.init();
        ChameleonParticles.init();
        ChameleonEntities.init();
        ChameleonBlocks.init();

        // Treppen ins Tab Baublöcke: entrindetes Blasseichenholz + Kohleblock.
        CreativeModeTabEvents.modifyOutputEvent(
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("building_blocks")))
                .register(output -> {
                    // The tab lambda only runs when the building-blocks tab is built, so it reads
                    // these fields after ChameleonBlocks.init has set them.
                    output.accept(ChameleonBlocks.STRIPPED_PALE_OAK_WOOD_STAIRS);
                    output.accept(ChameleonBlocks.COAL_BLOCK_STAIRS);
                });

        // The callback fires whenever a command dispatcher is built, so the command tree is
        // registered again on every such rebuild.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> ChameleonCommand.register(dispatcher));

        // ---- Schuss: Tracer reichen, Paintball-Projektil am Server spawnen -----------------------
        PayloadTypeRegistry.serverboundPlay().register(ShootPayload.TYPE, ShootPayload.CODEC);
        // Shoot is also registered clientbound because the server re-sends it to onlookers with
        // the shooter's entity id added.
        PayloadTypeRegistry.clientboundPlay().register(ShootPayload.TYPE, ShootPayload.CODEC);
        // Death is clientbound only; no receiver for it is installed here.
        PayloadTypeRegistry.clientboundPlay().register(DeathPayload.TYPE, DeathPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LobbySwitchPayload.TYPE, LobbySwitchPayload.CODEC);
        // A lobby mode toggle needs no op check and carries no data beyond its arrival.
        ServerPlayNetworking.registerGlobalReceiver(LobbySwitchPayload.TYPE,
                (payload, context) -> Lobby.toggleMode(context.player()));
        PayloadTypeRegistry.clientboundPlay().register(SplashPayload.TYPE, SplashPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PhotoPayload.TYPE, PhotoPayload.CODEC);
        // Photos travel both ways: clients upload them in pieces and the server can send them back
        // out.
        PayloadTypeRegistry.clientboundPlay().register(PhotoPayload.TYPE, PhotoPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(DeathPhotoPayload.TYPE, DeathPhotoPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VotePayload.TYPE, VotePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VoteStatePayload.TYPE, VoteStatePayload.CODEC);
        // Each incoming piece goes straight to Photos.chunk with its sender, which does any
        // collecting.
        ServerPlayNetworking.registerGlobalReceiver(PhotoPayload.TYPE,
                (payload, context) -> Photos.chunk(context.player(), payload));
        // The vote passes only the target from the payload; the voter is always the sending
        // player.
        ServerPlayNetworking.registerGlobalReceiver(VotePayload.TYPE,
                (payload, context) -> Photos.vote(context.player().level().getServer(), context.player(), payload.target()));
        // Relays the shot for tracers and, for seekers, spawns the real projectiles on the server
        // so hits are decided there.
        ServerPlayNetworking.registerGlobalReceiver(ShootPayload.TYPE, (payload, context) -> {
            ServerPlayer shooter = context.player();
            // Checked before relaying, so a shot outside the allowed phase yields neither a tracer
            // for others nor any paintballs.
            if (!GameLoop.shootingAllowed()) return; // Schießen gerade nicht erlaubt
            // The client's seed is kept and paired with the shooter's entity id so receivers know
            // whose shot to draw.
            ShootPayload out = new ShootPayload(shooter.getId(), payload.seed());
            // Only players that currently track the shooter entity get the tracer; players out of
            // range receive nothing.
            for (ServerPlayer other : PlayerLookup.tracking(shooter)) {
                ServerPlayNetworking.send(other, out);
            }
            // Sucher feuern echte Paintballs (5, der erste ohne Streuung)
            if (Sucher.is(shooter) || Lobby.isSucherMode(shooter)) {
                // Fires five balls either for a seeker role or for a player in the lobby's seeker
                // mode.
                for (int i = 0; i < 5; i++) {
                    PaintballEntity ball = new PaintballEntity(ChameleonEntities.PAINTBALL, shooter.level());
                    ball.setOwner(shooter);
                    // Spawns each ball 0.1 blocks below eye height, on the shooter's look line.
                    ball.setPos(shooter.getEyePosition().add(0.0, -0.1, 0.0));
                    // Gives each ball its own seed by a stride of 7919; for payload seed 100 the
                    // five seeds are 100, 8019, 15938, 23857 and 31776.
                    ball.setSeed(payload.seed() + i * 7919);
                    // Speed is 3.5 for all balls; inaccuracy is 0 for i == 0 and 4 for the other
                    // four, so one ball flies exactly along the aim.
                    ball.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, 3.5F, i == 0 ? 0.0F : 4.0F);
                    shooter.level().addFreshEntity(ball);
                }
            }
        });

        // ---- Spielsteuerung: Panel-Aktionen ------------------------------------------------------
        PayloadTypeRegistry.serverboundPlay().register(GameActionPayload.TYPE, GameActionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GameMenuPayload.TYPE, GameMenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GameReadyPayload.TYPE, GameReadyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GameRoundPayload.TYPE, GameRoundPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TransitionPayload.TYPE, TransitionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GameHudPayload.TYPE, GameHudPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GameMessagePayload.TYPE, GameMessagePayload.CODEC);
        // Handles panel buttons. The op status is read once per packet, and most actions do
        // nothing for non-ops, but OPEN_MENU, READY, RESPAWN and PHOTO_MODE serve everyone.
        ServerPlayNetworking.registerGlobalReceiver(GameActionPayload.TYPE, (payload, context) -> {
            ServerPlayer p = context.player();
            // Looks the player up in the server's op list; any other permission setup has no
            // effect here.
            boolean op = p.level().getServer().getPlayerList().isOp(p.nameAndId());
            switch (payload.action()) {
                case GameActionPayload.OPEN_MENU -> { // Panel öffnen — OPs bekommen das Steuermenü, alle anderen die Bereit-Ansicht
                    // For an op, IDLE or READY opens the setup menu and any other phase opens the
                    // in-round menu; a non-op always gets the ready view.
                    if (op && GameLoop.phase() != GameLoop.Phase.IDLE
                            && GameLoop.phase() != GameLoop.Phase.READY) {
                        GameLoop.sendRoundMenu(p.level().getServer(), p);
                    } else if (op) {
                        GameLoop.sendMenu(p.level().getServer(), p);
                    } else {
                        GameLoop.sendReadyGui(p);
                    }
                }
                case GameActionPayload.SET_CONFIG -> { // Einstellungen ändern (OP)
                    if (!op) break;
                    // Clamps the seeker count to at least 1, so a request for 0 seekers becomes 1.
                    GameData.sucherCount = Math.max(1, payload.a());
                    // Hide and seek times are raised to at least 10 seconds; a request of 5 is
                    // stored as 10.
                    GameData.hideTimeSec = Math.max(10, payload.b());
                    GameData.seekTimeSec = Math.max(10, payload.c());
                    // Day time and weather indices are stored exactly as sent, with no range check
                    // here.
                    GameData.dayTimeIdx = payload.d();
                    GameData.weatherIdx = payload.e();
                    // Auto whistle only gets a floor of 0, so negative values become 0.
                    GameData.autoWhistleSec = Math.max(0, payload.f());
                    GameData.mapName = payload.s();
                    GameLoop.setForced(payload.s2());
                    // Saved after all fields are set, so the stored config matches the whole
                    // submitted panel.
                    GameData.save(p.level().getServer());
                }
                case GameActionPayload.START -> { if (op) GameLoop.start(p.level().getServer(), p); } // Spiel starten
                // Open to all players; field a carries the on/off flag for the sender's own ready
                // state.
                case GameActionPayload.READY -> GameLoop.setReady(p.level().getServer(), p, payload.a()); // Bereit an/aus
                case GameActionPayload.PAUSE -> { if (op) GameLoop.setPaused(p.level().getServer(), true); }   // Pause an
                case GameActionPayload.RESUME -> { if (op) GameLoop.setPaused(p.level().getServer(), false); }  // Pause aus
                case GameActionPayload.STOP_ROUND -> { if (op) GameLoop.stop(p.level().getServer(), "Vom Admin beendet"); }
                // The round menu is sent again at once so the op sees the role change they just
                // made.
                case GameActionPayload.SET_ROLE -> { if (op) { // Rollenwechsel im laufenden Spiel
                    GameLoop.setRoleInRound(p.level().getServer(), payload.s(), payload.a());
                    GameLoop.sendRoundMenu(p.level().getServer(), p);
                }}
                // A player in the tutorial skips it; anyone else is sent back to spawn.
                case GameActionPayload.RESPAWN -> { // Tutorial überspringen / sonst zurück zum Spawn
                    if (Tutorial.is(p)) Tutorial.skip(p);
                    else GameLoop.returnToSpawn(p.level().getServer(), p);
                }
                case GameActionPayload.SKIP_PHASE -> { if (op) GameLoop.skipPhase(p.level().getServer()); }  // Phase überspringen
                // Field a is the amount of time to add, passed on unchanged to extendPhase.
                case GameActionPayload.EXTEND_PHASE -> { if (op) GameLoop.extendPhase(p.level().getServer(), payload.a()); } // Zeit ±
                case GameActionPayload.PHOTO_MODE -> GameLoop.togglePhotoMode(p); // Fotomodus umschalten
                // Unknown action codes are ignored silently.
                default -> {}
            }
        });

        // ---- Klone: Erstellen (mit Pose) oder Entfernen des ältesten -----------------------------
        PayloadTypeRegistry.serverboundPlay().register(ClonePayload.TYPE, ClonePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CloneStatePayload.TYPE, CloneStatePayload.CODEC);
        // A remove flag takes the oldest clone away and ignores the pose; otherwise a new clone is
        // made in the sent pose.
        ServerPlayNetworking.registerGlobalReceiver(ClonePayload.TYPE, (payload, context) -> {
            if (payload.remove()) Clones.removeOldest(context.player());
            else Clones.create(context.player(), payload.pose());
        });
        // Clone upkeep runs at the end of each server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> Clones.tick(server));

        // ---- Pfiff + Spielstand + Rollen + Tutorial-Ticks ----------------------------------------
        PayloadTypeRegistry.serverboundPlay().register(WhistlePayload.TYPE, WhistlePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(WhistlePayload.TYPE,
                (payload, context) -> GameLoop.whistle(context.player()));
        // Loads saved config and map images once the server has started, before any player can
        // join and have them sent.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            GameData.load(server);
            MapShots.load(server);
        });
        // The end-of-tick listeners run in the order they were added: clones, then the game loop,
        // the gamemode guard and the tutorial hunts.
        ServerTickEvents.END_SERVER_TICK.register(server -> GameLoop.tick(server));
        ServerTickEvents.END_SERVER_TICK.register(server -> Roles.tickGamemodeGuard(server));
        ServerTickEvents.END_SERVER_TICK.register(Tutorial::tickHunts);

        // Spieler mit einer Rolle dürfen nicht mit Blöcken interagieren.
        net.fabricmc.fabric.api.event.player.BlockEvents.USE_WITHOUT_ITEM.register(
                (state, level, pos, player, hit) -> Roles.any(player)
                        ? net.minecraft.world.InteractionResult.FAIL : null);
        // Same rule as USE_WITHOUT_ITEM, now for using a held item on a block: FAIL when Roles.any
        // accepts the player, null otherwise.
        net.fabricmc.fabric.api.event.player.BlockEvents.USE_ITEM_ON.register(
                (stack, state, level, pos, player, hand, hit) -> Roles.any(player)
                        ? net.minecraft.world.InteractionResult.FAIL : null);

        // Pose, skin and painting are each registered both ways, because the server echoes each
        // one to other clients with the sender's entity id.
        PayloadTypeRegistry.serverboundPlay().register(PosePayload.TYPE, PosePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PosePayload.TYPE, PosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SkinPayload.TYPE, SkinPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SkinPayload.TYPE, SkinPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PaintingPayload.TYPE, PaintingPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PaintingPayload.TYPE, PaintingPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TutorialPayload.TYPE, TutorialPayload.CODEC);
        // Dummy skins and tutorial updates only go from server to client; no receiver exists for
        // them.
        PayloadTypeRegistry.clientboundPlay().register(DummySkinPayload.TYPE, DummySkinPayload.CODEC);
        // Tutorial: Client meldet, welche Wand er gerade kreuzt
        PayloadTypeRegistry.serverboundPlay().register(TutorialCrossPayload.TYPE, TutorialCrossPayload.CODEC);
        // Passes only the wall value; Tutorial.cross decides what crossing it means for this
        // player.
        ServerPlayNetworking.registerGlobalReceiver(TutorialCrossPayload.TYPE,
                (payload, context) -> Tutorial.cross(context.player(), payload.wall()));
        PayloadTypeRegistry.serverboundPlay().register(TutorialPointPayload.TYPE, TutorialPointPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(TutorialPointPayload.TYPE,
                (payload, context) -> Tutorial.point(context.player(), payload.point()));
        // Hitboxes go to the server only; their receiver is installed further down.
        PayloadTypeRegistry.serverboundPlay().register(HitboxPayload.TYPE, HitboxPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ReloadPayload.TYPE, ReloadPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ReloadPayload.TYPE, ReloadPayload.CODEC);
        // Nachladen an alle weiterreichen, die den Spieler sehen
        ServerPlayNetworking.registerGlobalReceiver(ReloadPayload.TYPE, (payload, context) -> {
            // Unlike pose and skin, a reload is only relayed to players tracking the sender and is
            // not stored, so joiners never receive past reloads.
            ServerPlayer sender = context.player();
            ReloadPayload out = new ReloadPayload(sender.getId());
            for (ServerPlayer other : PlayerLookup.tracking(sender)) {
                ServerPlayNetworking.send(other, out);
            }
        });

        // Kartenbilder: Screenshot-Anfrage an den Client, das Bild kommt in Stücken zurück
        PayloadTypeRegistry.clientboundPlay().register(ScreenshotRequestPayload.TYPE, ScreenshotRequestPayload.CODEC);
        // Map images come up from a client in pieces and go down again to clients through
        // MapShots.sendAll.
        PayloadTypeRegistry.serverboundPlay().register(MapImagePayload.TYPE, MapImagePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MapImagePayload.TYPE, MapImagePayload.CODEC);
        // Each piece is handed over with the server and its sender for MapShots to gather.
        ServerPlayNetworking.registerGlobalReceiver(MapImagePayload.TYPE,
                (payload, context) -> MapShots.chunk(context.player().level().getServer(), context.player(), payload));

        // Posen-Hitboxen: Client schickt je Box 6 Werte hintereinander
        ServerPlayNetworking.registerGlobalReceiver(HitboxPayload.TYPE, (payload, context) -> {
            // Rebuilds the flat float list into one six-value array per box.
            List<double[]> boxes = new java.util.ArrayList<>();
            List<Float> flat = payload.boxes();
            // Only whole groups of six are read: with 14 floats, i takes 0 and 6, giving two
            // boxes, and the last two floats are dropped.
            for (int i = 0; i + 5 < flat.size(); i += 6) {
                boxes.add(new double[] {
                        flat.get(i), flat.get(i + 1), flat.get(i + 2),
                        flat.get(i + 3), flat.get(i + 4), flat.get(i + 5) });
            }
            // Replaces the sender's box list as a whole; an empty or short payload sets an empty
            // list.
            PoseHitboxes.set(context.player().getUUID(), boxes);
        });

        // Pose (leer = wieder sichtbar), an alle anderen Spieler weiterreichen
        ServerPlayNetworking.registerGlobalReceiver(PosePayload.TYPE, (payload, context) -> {
            // The relayed payload swaps in the sender's entity id, since receivers find the player
            // by that id.
            ServerPlayer sender = context.player();
            PosePayload out = new PosePayload(sender.getId(), payload.pose());
            // An empty pose deletes the entry, so poseOf returns null and joiners are not told to
            // hide this player.
            if (payload.pose().isEmpty()) POSES.remove(sender.getUUID()); else POSES.put(sender.getUUID(), payload.pose());
            // Goes to every other online player, not just trackers, so a pose stays known even to
            // players far away.
            for (ServerPlayer other : PlayerLookup.all(sender.level().getServer())) {
                if (other != sender) ServerPlayNetworking.send(other, out);
            }
        });

        // Skin (leer = zurück zum echten), an alle anderen Spieler weiterreichen
        ServerPlayNetworking.registerGlobalReceiver(SkinPayload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            // The stored and relayed copy holds the sender's entity id from this moment; JOIN
            // rebuilds it when that id changes.
            SkinPayload out = new SkinPayload(sender.getId(), payload.width(), payload.height(), payload.data());
            // An empty data array means the real skin again, so the entry is removed, while the
            // empty payload is still relayed so others switch back.
            if (payload.data().length == 0) SKINS.remove(sender.getUUID()); else SKINS.put(sender.getUUID(), out);
            for (ServerPlayer other : PlayerLookup.all(sender.level().getServer())) {
                if (other != sender) ServerPlayNetworking.send(other, out);
            }
        });

        // Maler-Werkzeug an/aus, an alle anderen weiterreichen
        ServerPlayNetworking.registerGlobalReceiver(PaintingPayload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            PaintingPayload out = new PaintingPayload(sender.getId(), payload.painting());
            // Unlike pose and skin, painting is a bare flag per UUID; only true entries are stored
            // and later replayed to joiners.
            if (payload.painting()) PAINTING.add(sender.getUUID()); else PAINTING.remove(sender.getUUID());
            for (ServerPlayer other : PlayerLookup.all(sender.level().getServer())) {
                if (other != sender) ServerPlayNetworking.send(other, out);
            }
        });

        // Neuer Spieler: Skalierung zurücksetzen, wenn er kein Verstecker ist, dann alle Posen
        // und Skins synchronisieren.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Scale is reset only for players who are not hiders, so a hider keeps their size when
            // they rejoin.
            if (!Verstecker.is(handler.player)) Verstecker.resetScaleIfNeeded(handler.player);
            GameLoop.onJoin(handler.player);
            // Kartenbilder an den Neuen schicken
            MapShots.sendAll(handler.player);

            // Eigenen Skin und eigene Pose mit der neuen Entity-ID an alle senden
            SkinPayload own = SKINS.get(handler.player.getUUID());
            // The saved skin still holds the entity id of the previous connection, so it is
            // rebuilt with the new id, saved, and sent to everyone, the joiner included.
            if (own != null) {
                SkinPayload fresh = new SkinPayload(handler.player.getId(), own.width(), own.height(), own.data());
                SKINS.put(handler.player.getUUID(), fresh);
                for (ServerPlayer p : PlayerLookup.all(server)) ServerPlayNetworking.send(p, fresh);
            }
            // POSES stores only the string, so nothing is saved again; a fresh payload with the
            // current entity id is sent to all.
            String ownPose = POSES.get(handler.player.getUUID());
            if (ownPose != null) {
                PosePayload out = new PosePayload(handler.player.getId(), ownPose);
                for (ServerPlayer p : PlayerLookup.all(server)) ServerPlayNetworking.send(p, out);
            }
            // Bestehende Posen, Skins und Maler-Status der anderen an den Neuen
            for (ServerPlayer other : PlayerLookup.all(server)) {
                // The joiner's own pose and skin were sent just above, so the loop skips them.
                if (other == handler.player) continue;
                String pose = POSES.get(other.getUUID());
                if (pose != null) ServerPlayNetworking.send(handler.player, new PosePayload(other.getId(), pose));
                SkinPayload skin = SKINS.get(other.getUUID());
                if (skin != null) ServerPlayNetworking.send(handler.player, new SkinPayload(other.getId(), skin.width(), skin.height(), skin.data()));
                // Only the painting-on state needs sending, since a joiner assumes nobody is
                // painting.
                if (PAINTING.contains(other.getUUID()))
                    ServerPlayNetworking.send(handler.player, new PaintingPayload(other.getId(), true));
            }
            // Skins der Geister ausgeloggter Spieler an den Neuen
            for (Map.Entry<UUID, Integer> ghost : GameLoop.offlineGhosts().entrySet()) {
                // Each offline ghost maps a UUID to an entity id; a saved skin for that UUID is
                // sent under the ghost's id so the ghost shows it.
                SkinPayload skin = SKINS.get(ghost.getKey());
                if (skin != null) ServerPlayNetworking.send(handler.player,
                        new SkinPayload(ghost.getValue(), skin.width(), skin.height(), skin.data()));
            }
        });

        // Only the painting flag is cleared here; poses and skins stay stored so they can be
        // replayed on rejoin and shown on ghosts.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            PAINTING.remove(handler.player.getUUID());
            GameLoop.onDisconnect(handler.player);
        });

        LOGGER.info("[Chameleon] initialized");
    }

    /**
     * Builds an identifier in this mod's namespace; a path of "paintball" gives
     * "ken-chameleon:paintball".
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
