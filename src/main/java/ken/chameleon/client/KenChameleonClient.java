/*
 * Client-side setup for the mod and its per-tick input loop. The setup method registers key
 * mappings, renderers, particle providers, render hooks and network receivers; each receiver hands
 * its work to the client thread through execute and then updates static state in other classes,
 * such as the HUD, screens, RemoteSync and DeathClient. The end-of-tick handler sorts the local
 * player into a mode (dead, Verstecker, Sucher, lobby hider, lobby seeker or none). It resets
 * shared state when the mode changes and runs that mode's handlers for camera, painting, posing,
 * snapping, climbing and shooting. It then sends any changed pose, painting flag or skin to the
 * server. The handlers share static flags in Paint (mode, watchMode, movementLocked, toolIndex)
 * and instance fields such as poseMode and spectating, so a later step in a tick sees what an
 * earlier step set.
 */
package ken.chameleon.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ken.chameleon.ChameleonParticles;
import ken.chameleon.ChameleonSounds;
import ken.chameleon.KenChameleon;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.gui.AdminGameScreen;
import ken.chameleon.client.gui.BlockWarnings;
import ken.chameleon.client.gui.ControlsHud;
import ken.chameleon.client.gui.GameHud;
import ken.chameleon.client.gui.PaintUi;
import ken.chameleon.client.gui.PoseWheel;
import ken.chameleon.client.gui.ReadyGameScreen;
import ken.chameleon.client.gui.RoundMenuScreen;
import ken.chameleon.client.gui.Sidebar;
import ken.chameleon.client.gui.SpawnReturn;
import ken.chameleon.client.gui.VoteScreen;
import ken.chameleon.client.model.AnimController;
import ken.chameleon.client.model.HiderHitbox;
import ken.chameleon.client.model.PoseManager;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.client.paint.PaintSounds;
import ken.chameleon.client.render.CloneRenderer;
import ken.chameleon.client.render.PaintballRenderer;
import ken.chameleon.game.ChameleonEntities;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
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
import ken.chameleon.network.TutorialPayload;
import ken.chameleon.network.VoteStatePayload;
import ken.chameleon.network.WhistlePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * One instance serves every lambda registered in onInitializeClient, because those lambdas capture
 * it; its instance fields therefore carry edge-detection and last-sent state from one tick to the
 * next.
 */
public class KenChameleonClient implements ClientModInitializer {

    /**
     * True when the previous tick had any role or death; the tick handler runs its one-time
     * cleanup branch only on the tick where this is still true and the player has no role left.
     */
    private boolean wasRole = false;
    /**
     * Pose seen at the last refreshHitbox call, where null means no pose; comparing against it
     * keeps refreshDimensions from running on every tick.
     */
    private String lastPose;

    /**
     * Middle-button state from the previous tick; a height drag is applied only when the button
     * was held on both ticks.
     */
    private boolean middleWasDown;
    /**
     * Scaled cursor Y from the previous paint tick; the difference from the current Y drives the
     * orbit height offset.
     */
    private double lastMiddleY;
    /**
     * Left and right button states from the previous tick, used to react to the first tick of a
     * click rather than to every held tick.
     */
    private boolean leftWasDown;
    private boolean rightWasDown;
    /**
     * One flag per number key, where indexes 0 to 8 stand for keys 1 to 9 and index 9 stands for
     * key 0, so holding a key selects its tool once.
     */
    private final boolean[] toolKeyWasDown = new boolean[10];
    /**
     * Pose-key state from the previous paint tick; hold mode (poseMode 1) starts only on a rising
     * edge.
     */
    private boolean poseKeyWasDown;
    /**
     * True while the orbit camera follows another player; spectate is the only place that sets it
     * and stopSpectate the only place that clears it. It is static so that isSpectating can expose
     * it.
     */
    private static boolean spectating;

    public static boolean isSpectating() { return spectating; }
    /**
     * Left-button state from the previous tick, kept for handleShoot alone so that one press fires
     * at most one shot.
     */
    private boolean attackWasDown;
    /** Pose-Steuerung im Malmodus: 0 aus, 1 halten (loslassen bestätigt), 2 Einfach-Klick. */
    private int poseMode;
    /**
     * Tool index to restore once a pose is confirmed; -1 means there is nothing to restore.
     */
    private int poseReturn = -1;
    /**
     * Tool index to return to after the camera tool takes a photo; -1 when the last selected tool
     * was not the camera.
     */
    private int toolBeforeCamera = -1;

    private static final int BRUSH_IDX = 0;

    // synchronisierte Zustände – nur bei Änderung an den Server senden
    private String lastSentPose = "";
    /**
     * Paint.revision value of the last skin that was sent; a different revision marks the local
     * skin as changed.
     */
    private int lastSentSkinRev;
    /**
     * Starts true so that no empty-skin packet goes out before a real skin has been sent; it is
     * set false after each skin send.
     */
    private boolean skinClearedOnServer = true;

    /** Mindestabstand (Ticks) zwischen zwei Skin-Sendungen. */
    private int skinSyncCd;
    /**
     * Painting flag last sent to the server, compared with Paint.mode every tick.
     */
    private boolean lastSentPainting;
    /**
     * Mode number from the previous tick (0 to 5, as listed in the tick handler), used to detect a
     * mode change.
     */
    private int lastMode;
    /**
     * Lobby-seeker orbit toggle flipped by F5; it stays set across ticks until F5 is pressed
     * again.
     */
    private boolean lobbyOrbit;
    /**
     * F5 state from the previous lobby tick, so a held F5 toggles the orbit only once.
     */
    private boolean f5WasDown;
    /** Abklingzeit zwischen zwei Schüssen. */
    private static final long SHOOT_COOLDOWN_NANOS = 500_000_000L;
    /**
     * Starts one full cooldown below zero, so the nanosecond gap test in handleShoot compares
     * against a time that already lies a cooldown back.
     */
    private long lastShotNanos = -SHOOT_COOLDOWN_NANOS;
    /** Spinnenlaufen: Geschwindigkeit senkrecht an Wand/Decke (in Blöcken/Tick). */
    private static final double SPIDER_CLIMB_SPEED = 0.2;
    /** aktuell per Spinnen-Climb gesteuert – gesetzt in handleSpiderClimb. */
    private static boolean spiderClimbing;

    /**
     * Set while death is enforced, so that enforceDeath frees movement exactly once on the first
     * tick after DeathClient.active turns false.
     */
    private boolean deathWas;
    /**
     * Position the body is pinned to during watch mode; it is set by enterWatch and moved by
     * anchor.
     */
    private double anchorX, anchorY, anchorZ;
    /**
     * Distance in blocks; any move farther than this from the anchor counts as a teleport, and the
     * anchor moves to the new position instead of pulling the player back.
     */
    private static final double ANCHOR_TELEPORT = 1.0;

    /**
     * Counters that sendClone raises on each set or remove request it sends; they count requests,
     * not server results.
     */
    public static int clonesSet;
    public static int clonesRemoved;
    /**
     * Makes enableDirectionalAudioOnce check the marker file once per game session.
     */
    private static boolean audioChecked;

    /**
     * Starts one cooldown below zero, for the same reason as lastShotNanos; the constant it uses
     * is a static field and is therefore ready before any instance is built.
     */
    private long lastWhistleNanos = -WHISTLE_COOLDOWN_NANOS;
    private static final long WHISTLE_COOLDOWN_NANOS = 1_000_000_000L;
    /** Anzahl gespielter Pfiffe. */
    public static int whistles;

    /**
     * Registration runs once, and everything registered here then runs through callbacks. The
     * network receivers only copy payload data into client state on the client thread, and the
     * END_CLIENT_TICK lambda carries all local input handling and the sync back to the server.
     */
    @Override
    public void onInitializeClient() {
        // Tastenbelegungen in Steuerung und Optionen anmelden
        for (net.minecraft.client.KeyMapping key : ChameleonKeys.ALL) KeyBindingHelper.registerKeyBinding(key);
        // Only sets DeathClient.active; the next client tick reads it and forces or releases the
        // death camera and watch mode.
        ClientPlayNetworking.registerGlobalReceiver(DeathPayload.TYPE, (payload, context) ->
                context.client().execute(() -> DeathClient.active = payload.dead()));
        // Schüsse anderer Spieler abspielen (Animation, Sound, Splash)
        ClientPlayNetworking.registerGlobalReceiver(ShootPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // The shooter lookup needs a loaded level, so packets that arrive without one
                    // are dropped.
                    if (context.client().level == null) return;
                    Entity shooter = context.client().level.getEntity(payload.entityId());
                    // If the shooter entity is not loaded on this client, the shot is ignored: no
                    // animation, no sound and no splash.
                    if (shooter != null) {
                        AnimController.get(shooter.getId()).triggerShoot();
                        playGunshot(shooter);
                        // Uses the seed the shooter sent, which handleShoot also passed to
                        // Splashes.onShoot on the shooter's own client.
                        Splashes.onShoot(context.client(), shooter, payload.seed());
                    }
                }));

        // Splash eines fremden Schusses exakt nachbauen – gleicher Seed → gleiches Bild.
        ClientPlayNetworking.registerGlobalReceiver(SplashPayload.TYPE, (payload, context) ->
                context.client().execute(() -> Splashes.splashAt(context.client(),
                        new Vec3(payload.x(), payload.y(), payload.z()), payload.seed(), payload.size())));
        // Renderer für das Paintball-Projektil
        EntityRendererRegistry.register(ChameleonEntities.PAINTBALL, PaintballRenderer::new);
        // Reload eines fremden Schützen → dessen Reload-Animation starten
        ClientPlayNetworking.registerGlobalReceiver(ReloadPayload.TYPE, (payload, context) ->
                context.client().execute(() -> AnimController.get(payload.entityId()).triggerReload()));
        // Server bittet um einen Screenshot für eine Map
        ClientPlayNetworking.registerGlobalReceiver(ScreenshotRequestPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ScreenshotCapture.request(payload.map())));
        // Map-Bild vom Server übernehmen
        ClientPlayNetworking.registerGlobalReceiver(MapImagePayload.TYPE, (payload, context) ->
                context.client().execute(() -> MapImages.accept(payload)));
        // Adminmenü öffnen
        ClientPlayNetworking.registerGlobalReceiver(GameMenuPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().setScreenAndShow(new AdminGameScreen(payload))));
        // Bereitschafts-Screen aktualisieren (Countdown, Spielerliste, Map)
        ClientPlayNetworking.registerGlobalReceiver(GameReadyPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // Counts, player list and seconds are refreshed on every ready packet,
                    // including those with open false, so an already open ReadyGameScreen shows
                    // current values.
                    ReadyGameScreen.readyCount = payload.ready();
                    ReadyGameScreen.readyTotal = payload.total();
                    ReadyGameScreen.playerList = payload.players();
                    ReadyGameScreen.setSeconds(payload.seconds());
                    if (payload.open()) {
                        ReadyGameScreen.starter = payload.starter();
                        // Map-Feld: Name, optional per Tab getrennt die Anzeige-Bezeichnung
                        String[] mapParts = payload.map().split("\t", 2);
                        ReadyGameScreen.mapName = mapParts[0];
                        ReadyGameScreen.mapLabel = mapParts.length > 1 && !mapParts[1].isBlank() ? mapParts[1] : mapParts[0];
                        ReadyGameScreen.mapAuthor = payload.author();
                        ReadyGameScreen.maxSucher = payload.maxSucher();
                        ReadyGameScreen.forcedRole = payload.forced();
                        // noch niemand bereit → Wunsch zurücksetzen
                        if (payload.ready() == 0) ReadyGameScreen.resetWish();
                        // Each open packet replaces the current screen with a fresh
                        // ReadyGameScreen instance.
                        context.client().setScreenAndShow(new ReadyGameScreen());
                    } else if (payload.total() == 0
                            && context.client().gui.screen() instanceof ReadyGameScreen) {
                        // A packet that is not opening closes the screen only when the total is
                        // zero and a ReadyGameScreen is the current screen; any other screen is
                        // left untouched.
                        context.client().setScreenAndShow(null);
                    }
                }));

        // Weltenwechsel-Übergang starten – der Rest läuft im Tick
        ClientPlayNetworking.registerGlobalReceiver(TransitionPayload.TYPE, (payload, context) ->
                context.client().execute(() -> WorldTransition.start(payload.role())));

        // Rundenmenü und Pause-Zustand aktualisieren
        ClientPlayNetworking.registerGlobalReceiver(GameRoundPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // The pause state is applied before the open check, so packets that don't open
                    // the menu still update GamePause.
                    GamePause.set(payload.paused());
                    if (!payload.open()) {
                        return;
                    }
                    net.minecraft.client.gui.screens.Screen screen = context.client().gui.screen();
                    // An open RoundMenuScreen is updated in place through apply instead of being
                    // replaced, so whatever state that screen holds is kept.
                    if (screen instanceof RoundMenuScreen open) {
                        open.apply(payload);
                    } else {
                        context.client().setScreenAndShow(new RoundMenuScreen(payload));
                    }
                }));
        // HUD aktualisieren (Phase/Countdown/Spieler) und Ankündigungen einblenden
        ClientPlayNetworking.registerGlobalReceiver(GameHudPayload.TYPE, (payload, context) ->
                context.client().execute(() -> GameHud.update(payload.phase(), payload.secondsLeft(), payload.players())));
        // The hold time comes in tenths of a second and is turned into seconds, so 25 becomes
        // 2.5f.
        ClientPlayNetworking.registerGlobalReceiver(GameMessagePayload.TYPE, (payload, context) ->
                context.client().execute(() -> GameHud.showMessage(
                        payload.main(), payload.sub(), payload.holdTenths() / 10f)));
        // Pose eines Spielers übernehmen – eigene direkt anwenden, fremde an RemoteSync
        ClientPlayNetworking.registerGlobalReceiver(PosePayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    LocalPlayer self = context.client().player;
                    // Pose packets about the local player are applied through PoseManager.select;
                    // packets about any other entity id go to RemoteSync.
                    if (self != null && payload.entityId() == self.getId()) {
                        PoseManager.select(payload.pose());        // Bestätigung der eigenen Pose anwenden
                    } else {
                        RemoteSync.setPose(payload.entityId(), payload.pose());
                    }
                }));
        // Fremde Skins, Gemälde-Zustand und Dummy-Skins übernehmen
        ClientPlayNetworking.registerGlobalReceiver(SkinPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RemoteSync.setSkinOrOwn(payload.entityId(), payload.width(), payload.height(), payload.data())));
        // Painting and dummy-skin packets are passed straight to RemoteSync, keyed by entity id or
        // by name.
        ClientPlayNetworking.registerGlobalReceiver(PaintingPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RemoteSync.setPainting(payload.entityId(), payload.painting())));
        ClientPlayNetworking.registerGlobalReceiver(DummySkinPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RemoteSync.setDummySkin(payload.name(), payload.width(), payload.height(), payload.data())));
        // Tutorial-Fortschritt übernehmen
        ClientPlayNetworking.registerGlobalReceiver(TutorialPayload.TYPE, (payload, context) ->
                context.client().execute(() -> TutorialClient.set(payload.area(), payload.points(),
                        payload.done(), payload.found(), payload.dummies(), payload.seconds(), payload.walls())));

        // Foto-Paket an PhotoClient weitergeben
        ClientPlayNetworking.registerGlobalReceiver(PhotoPayload.TYPE, (payload, context) ->
                context.client().execute(() -> PhotoClient.accept(payload)));

        // Todesfoto-Modus: Beobachten, Freecam und Zuschauen beenden
        ClientPlayNetworking.registerGlobalReceiver(DeathPhotoPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // The flag is always stored, but only switching it on clears watch mode, the
                    // freecam and the spectate target; switching it off restores none of these.
                    DeathClient.photoMode = payload.active();
                    if (payload.active()) {
                        Paint.watchMode = false;
                        Freecam.disable();
                        OrbitCamera.spectateTarget = null;
                    }
                }));
        // Abstimmungs-Status: Overlay anzeigen/aktualisieren oder schließen
        ClientPlayNetworking.registerGlobalReceiver(VoteStatePayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // The vote state is stored first, so the VoteScreen reads the new state when
                    // it opens. A nonzero state opens the screen only if it is not already
                    // showing, and zero closes it through onClose.
                    PhotoClient.setState(payload);
                    Minecraft mc = context.client();
                    if (PhotoClient.state != 0) {
                        if (!(mc.gui.screen() instanceof VoteScreen)) {
                            mc.setScreenAndShow(new VoteScreen());
                        }
                    } else if (mc.gui.screen() instanceof VoteScreen v) {
                        v.onClose();                        // reguläres Schließen
                    }
                }));

        // Runden-State beim Verbindungsabbruch leeren → keine verwaisten Skins/Posen für den nächsten Server
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clears the last-sent and last-mode fields as well as the remote state. With lastMode
            // at 0, the first mode on the next server does not trigger resetModes, and with
            // skinClearedOnServer true, no empty-skin packet is sent there.
            RemoteSync.clear();
            TutorialClient.clear();
            PhotoClient.clear();
            PhotoCapture.clear();
            lastMode = 0;
            wasRole = false;
            lastSentPose = "";
            lastSentPainting = false;
            lastSentSkinRev = 0;
            skinClearedOnServer = true;
        });

        // Verstecker-Klon: Renderer und Klon-Anzeige im HUD
        EntityRendererRegistry.register(ChameleonEntities.CLONE, CloneRenderer::new);
        // Clone count, limit, recharge flag and seconds to the next charge go directly to the HUD.
        ClientPlayNetworking.registerGlobalReceiver(CloneStatePayload.TYPE, (payload, context) ->
                context.client().execute(() -> GameHud.setClones(payload.count(), payload.max(),
                        payload.recharging(), payload.nextSec())));
        // Farb-Partikel: Tropfen (drop) und Wolke (puff)
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance()
                .register(ChameleonParticles.PAINT_DROP, PaintDropParticle.Provider::drop);
        // Drop and puff particles both use PaintDropParticle, but with different provider
        // factories.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance()
                .register(ChameleonParticles.PAINT_PUFF, PaintDropParticle.Provider::puff);
        // Splashes und Weltenwechsel in die Welt rendern
        LevelRenderEvents.COLLECT_SUBMITS.register(Splashes::render);
        // Both render hooks are registered on the same COLLECT_SUBMITS event.
        LevelRenderEvents.COLLECT_SUBMITS.register(WorldTransition::render);
        // Block-Markierung für Verstecker, Sucher, Lobby-Spieler und Tote ausblenden
        LevelRenderEvents.BEFORE_BLOCK_OUTLINE.register((ctx, outlineState) -> {
            // Returning false suppresses the block outline. Without a player the outline is drawn;
            // otherwise it appears only for a living player who is neither Verstecker, Sucher nor
            // lobby player.
            LocalPlayer p = Minecraft.getInstance().player;
            return p == null || (!Verstecker.isRenderedAsVerstecker(p) && !Sucher.is(p)
                    && !Lobby.is(p) && !DeathClient.active);
        });

        // The order within a tick matters: settings, capture and screen upkeep run first; the
        // world transition can then end the tick early; then come global keys, a second early exit
        // during a vote, mode dispatch and finally the sync to the server.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            enableDirectionalAudioOnce(mc);
            ClientSettings.tickVideo(mc);
            ScreenshotCapture.tick(mc);
            PhotoCapture.tick(mc);
            ReadyGameScreen.ensureOpen(mc);
            LocalPlayer player = mc.player;
            // The roles exclude one another in order of priority: Verstecker beats Sucher, and
            // Sucher beats lobby. Death is checked separately and can be true alongside any of
            // them.
            boolean verstecker = player != null && Verstecker.isRenderedAsVerstecker(player);
            boolean sucher = !verstecker && player != null && Sucher.is(player);
            boolean lobby = !verstecker && !sucher && player != null && Lobby.is(player);
            boolean death = player != null && DeathClient.active;

            // Weltenwechsel-Übergang: solange er sperrt, Bewegung sperren und Kamera in dritter Person halten
            if (player != null) {
                // When WorldTransition.tick returns true, the movement lock is released; if the
                // transition is still locked, the block below sets the lock again in the same
                // tick.
                if (WorldTransition.tick(mc, player)) {
                    Paint.movementLocked = false;
                }
                if (WorldTransition.locked()) {
                    Paint.movementLocked = true;
                    OrbitCamera.snapBlend(1f);
                    OrbitCamera.ensureInit(player.getYRot());
                    if (mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
                        mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
                    }
                    // This return also skips syncToServer, so no pose, painting or skin packets go
                    // out while a transition holds the player.
                    return;                       // gesperrt: keine weitere Steuerung
                }
            }

            // Spielmenü-Taste: Anfrage an den Server
            while (ChameleonKeys.GAME_MENU.consumeClick()) {
                // Clicks are drained whether or not sending is possible, so presses made without a
                // server connection do not pile up.
                if (ClientPlayNetworking.canSend(GameActionPayload.TYPE)) {
                    ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.OPEN_MENU));
                }
            }

            // Nachladen für Sucher und Lobby-Spieler
            if (player != null && (sucher || lobby)) {
                // Reload ticks for Sucher and lobby players before the vote check, so it keeps
                // running during a photo vote.
                Reload.tick(mc, player);
            }

            // während der Foto-Abstimmung keine weiteren Eingaben
            if (PhotoClient.state != 0) {
                // Everything after this point, including mode dispatch and syncToServer, is
                // skipped for as long as PhotoClient.state is nonzero.
                return;
            }
            if (player != null) {
                // Block warnings, tutorial checks and spawn return run for any player present,
                // whatever their role.
                BlockWarnings.tick(mc, player);
            }
            if (player != null) {
                TutorialClient.tick(mc, player);
                TutorialClient.clamp(player);
                TutorialProgress.tick(mc, player);
            }
            // Rückkehr zum Spawn
            if (player != null) {
                SpawnReturn.tick(mc, player, verstecker, sucher);
            }

            while (ChameleonKeys.PHOTO.consumeClick()) {
                // Each queued press of the photo key makes its own capture request.
                PhotoCapture.request();
            }
            while (ChameleonKeys.SCOREBOARD.consumeClick()) {
                // While the tutorial is active, scoreboard presses are consumed without toggling
                // the sidebar.
                if (!TutorialClient.active()) {
                    Sidebar.toggle();
                }
            }
            // Pfeife für Verstecker und Lobby-Verstecker
            while (ChameleonKeys.WHISTLE.consumeClick()) {
                // The whistle needs tutorial stage (4, 0) and either the Verstecker role or a
                // lobby player in hider mode; playWhistle then applies its own cooldown.
                if (player != null && TutorialProgress.unlocked(4, 0)
                        && (verstecker || (lobby && !Lobby.isSucherMode(player)))) {
                    playWhistle(player);
                }
            }

            // aktueller Modus: 0 keiner, 1 Verstecker, 2 Sucher, 3 Lobby-Verstecker, 4 Lobby-Sucher, 5 tot
            int mode = death ? 5 : verstecker ? 1 : sucher ? 2 : lobby ? (Lobby.isSucherMode(player) ? 4 : 3) : 0;
            // The reset runs only when the mode changes from a nonzero mode. For example, going
            // from 1 to 5 on death resets, while going from 0 to 2 on joining a round does not.
            if (mode != lastMode && lastMode != 0 && player != null) {
                resetModes(mc, player);          // Moduswechsel: sauberer Neustart
            }
            // The mode is recorded after the comparison, so the reset fires exactly once for each
            // change.
            lastMode = mode;
            // Death is checked before the roles, so a dead player gets the death branch whatever
            // their role.
            if (death) {
                // Tod: Kamera in dritter Person, Beobachten erzwingen
                OrbitCamera.snapBlend(1f);
                // The player cannot be null here, because death requires a player.
                OrbitCamera.ensureInit(player.getYRot());
                if (mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
                    mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
                }
                while (ChameleonKeys.CONTROLS.consumeClick()) ControlsHud.toggle();
                // enforceDeath runs before handlePaint, so paint and watch mode are already forced
                // on when paint input is read in the same tick.
                enforceDeath(mc, player);
                handlePaint(mc, player);
                PaintSounds.tick(mc);
            } else if (verstecker) {
                OrbitCamera.snapBlend(1f);
                OrbitCamera.ensureInit(player.getYRot());
                if (mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
                    mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
                }
                while (ChameleonKeys.CONTROLS.consumeClick()) ControlsHud.toggle();
                // Called here as well as in the death branch, so that when death ends, the
                // deathWas flag releases movement in the Verstecker's tick.
                enforceDeath(mc, player);
                // Werkzeuge nur nutzen, wenn das Tutorial sie freigegeben hat
                boolean tutPose = TutorialProgress.unlocked(2, 1);
                boolean tutMenu = TutorialProgress.unlocked(2, 2);
                boolean tutSnap = TutorialProgress.unlocked(2, 3);
                if (tutSnap) {
                    handleSnap(mc, player);
                }
                if (tutPose) {
                    handleWheel(mc);
                }
                if (tutMenu) {
                    handlePaint(mc, player);
                }
                // Runs after the handlers, so keys already consumed by unlocked tools are not
                // counted as locked presses.
                drainTutorialKeys(tutPose, tutMenu, tutSnap); // gesperrte Eingaben sofort verwerfen + Hinweis
                // Klonen erst nach Freigabe
                if (TutorialProgress.unlocked(4, 1)) {
                    // Cloning needs tutorial stage (4, 1) in addition to the ClonePayload check
                    // that handleClone makes.
                    handleClone(mc, player);
                }
                handleSprintCancel(mc, player);
                handleSpiderClimb(mc, player);
                PaintSounds.tick(mc);
                Heartbeat.tick(mc, player);
                // Runs after posing and the wheel have changed the pose, so the hitbox follows in
                // the same tick.
                refreshHitbox(player);
            } else if (sucher) {
                // Sucher: erste Person, im Malmodus fließend in die dritte Person
                OrbitCamera.setBlendTarget(Paint.mode ? 1f : 0f);
                // The orbit stays on while the blend is above 0.01, so the camera remains in third
                // person while it fades back; it switches to first person and resets only once the
                // blend is nearly zero.
                boolean orbitPhase = Paint.mode
                        || OrbitCamera.blend() > 0.01f;
                if (orbitPhase) {
                    OrbitCamera.ensureInit(player.getYRot());
                    if (mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
                        mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
                    }
                } else {
                    if (!mc.options.getCameraType().isFirstPerson()) {
                        mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
                    }
                    OrbitCamera.reset();
                }
                while (ChameleonKeys.CONTROLS.consumeClick()) ControlsHud.toggle();
                // im Malmodus (ohne Beobachten) Bewegung sperren, sonst freigeben
                if (Paint.mode && !Paint.watchMode) {
                    // Paint mode without watch locks movement. Otherwise the lock is released only
                    // if neither watch mode, the freecam nor spectating still needs it.
                    Paint.movementLocked = true;
                } else if (!Paint.watchMode && !Freecam.active() && !spectating) {
                    Paint.movementLocked = false;
                }
                enforceDeath(mc, player);
                // Shooting is checked before painting; handleShoot does nothing while Paint.mode
                // is on.
                handleShoot(mc, player);
                handlePaint(mc, player);
                handleSpiderClimb(mc, player);
                PaintSounds.tick(mc);
            } else if (lobby) {
                handleLobby(mc, player);
            } else if (wasRole) {
                // Reached only on the first tick after the role ends, so first-person view and the
                // other resets are applied once instead of on every later tick.
                mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
                OrbitCamera.reset();
                OrbitCamera.spectateTarget = null;
                // Rolle verlassen: alles zurücksetzen
                SnapManager.disable(player);
                Freecam.disable();
                PaintSounds.end(mc);
                Paint.watchMode = false;
                Paint.movementLocked = false;
                Paint.displayIndex = -1;
                stopSpectate(mc, player);
                poseMode = 0;
                poseReturn = -1;
                lobbyOrbit = false;
                deathWas = false;
                DeathClient.glowVerstecker = false;
                if (PoseWheel.isOpen()) PoseWheel.close();
                if (player != null) {
                    // The player can be null in this branch, so the hitbox reset is guarded,
                    // unlike the calls above it.
                    player.refreshDimensions();               // Hitbox zurück auf normal
                }
                lastPose = null;
            }
            // Death counts as a role here, so a player who leaves the death state without another
            // role also gets the cleanup branch.
            wasRole = verstecker || sucher || lobby || death;
            if (player != null) {
                // Runs on every tick that reaches this point; syncToServer itself decides what has
                // changed and needs sending.
                syncToServer(mc, player, verstecker, sucher, lobby);    // lokaler Zustand → Server/andere Spieler
            }
        });
    }

    /**
     * Flattens each unrotated hider box into consecutive floats, in order. A non-hider sends an
     * empty list, which replaces any boxes sent before.
     */
    private void sendHitboxes(boolean hider) {
        if (!ClientPlayNetworking.canSend(HitboxPayload.TYPE)) return;
        List<Float> flat = new ArrayList<>();
        if (hider) for (double[] b : HiderHitbox.unrotatedBoxes())
            for (double v : b) flat.add((float) v);
        ClientPlayNetworking.send(new HitboxPayload(flat));
    }

    /** Lokalen Spielerzustand an den Server senden – nur bei Änderung (Pose, Paint-Modus, Skin). */
    private void syncToServer(Minecraft mc, LocalPlayer player, boolean verstecker, boolean sucher, boolean lobby) {
        // Skin and painting packets are sent only when the pose channel is available, because this
        // single check guards all three syncs.
        if (!ClientPlayNetworking.canSend(PosePayload.TYPE)) return;
        boolean lobbyVerstecker = lobby && !Lobby.isSucherMode(player);   // Lobby-Verstecker nutzen Posen wie ein Verstecker

        // An empty string stands for no pose. Lobby seekers and players without a role always send
        // empty, while hiders send the active pose or empty when it is null.
        String pose = (verstecker || lobbyVerstecker) ? Objects.requireNonNullElse(PoseManager.active(), "") : "";
        if (!pose.equals(lastSentPose)) {
            ClientPlayNetworking.send(new PosePayload(player.getId(), pose));
            lastSentPose = pose;
            // Hitboxes are sent again only together with a pose change, so after a change of role
            // they follow the pose packet.
            sendHitboxes(verstecker || lobbyVerstecker);
        }

        // Paint-Modus synchronisieren
        if (Paint.mode != lastSentPainting) {
            lastSentPainting = Paint.mode;
            ClientPlayNetworking.send(new PaintingPayload(player.getId(), Paint.mode));
        }

        // Skin nur bei Änderung und gedrosselt senden
        boolean paints = verstecker || sucher || lobby;
        // The cooldown counts down on every tick, even while nothing is waiting to be sent.
        if (skinSyncCd > 0) skinSyncCd--;
        if (paints && Paint.hasTexture()) {
            // A change is held back while the cooldown runs. For example, edits made two ticks
            // after a send in paint mode wait three more ticks, and then the latest revision is
            // sent at once, because lastSentSkinRev still differs.
            if (Paint.revision() != lastSentSkinRev && skinSyncCd == 0) {
                lastSentSkinRev = Paint.revision();
                skinSyncCd = Paint.mode ? 5 : 20;        // Drosselung: im Malmodus alle 5 Ticks, sonst alle 20
                ClientPlayNetworking.send(new SkinPayload(player.getId(),
                        Paint.skinWidth(), Paint.skinHeight(), Paint.packSkin()));
                skinClearedOnServer = false;
            }
        } else if (!skinClearedOnServer) {
            // When no texture is present or the player has no painting role, an empty 0×0 skin is
            // sent once to clear it on the server; skinClearedOnServer then stops repeats.
            ClientPlayNetworking.send(new SkinPayload(player.getId(), 0, 0, new byte[0]));
            skinClearedOnServer = true;
        }
    }

    /** Beim Moduswechsel alle Modi zurücksetzen. */
    private void resetModes(Minecraft mc, LocalPlayer player) {
        // Clears paint, watch and freecam flags before stopSpectate, so stopSpectate sees no watch
        // mode and releases the movement lock; the skin and pose are then reset and the hitbox
        // recomputed.
        Paint.mode = false;
        Paint.watchMode = false;
        PaintSounds.end(mc);
        Freecam.disable();
        Paint.movementLocked = false;
        Paint.displayIndex = -1;
        stopSpectate(mc, player);
        SnapManager.disable(player);
        PoseManager.exit();
        poseMode = 0;
        poseReturn = -1;
        if (PoseWheel.isOpen()) PoseWheel.close();
        lastPose = null;
        Paint.resetSkin();
        player.refreshDimensions();
        // The mouse is grabbed again only if it is free and no screen is open, so a menu open
        // during a mode change keeps the cursor.
        if (!mc.mouseHandler.isMouseGrabbed() && mc.gui.screen() == null) grab(mc);
    }

    private void handleLobby(Minecraft mc, LocalPlayer player) {
        // Key and mouse states that these handlers read through GLFW use this raw window handle.
        long window = mc.getWindow().handle();
        boolean lobbyVerstecker = !Lobby.isSucherMode(player);   // Lobby-Verstecker: steuerbar wie ein Verstecker

        // Wechsel Verstecker <-> Sucher
        while (ChameleonKeys.LOBBY_SWITCH.consumeClick()) {
            // Paint mode is left before the switch request goes out, so the new lobby role starts
            // with the mouse grabbed and movement free.
            if (Paint.mode) exitPaint(mc);
            ClientPlayNetworking.send(LobbySwitchPayload.INSTANCE);
        }

        // F5 schaltet für Lobby-Sucher außerhalb des Malmodus die Orbit-Kamera um
        boolean f5 = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_F5) == GLFW.GLFW_PRESS;
        // F5 is read straight from GLFW with edge detection, and only for lobby seekers outside
        // paint mode; hiders ignore it because they orbit anyway.
        if (f5 && !f5WasDown && !Paint.mode && !lobbyVerstecker) lobbyOrbit = !lobbyOrbit;
        f5WasDown = f5;
        // Lobby hiders always orbit, while seekers orbit when toggled or while painting.
        boolean wantOrbit = lobbyVerstecker || lobbyOrbit || Paint.mode;
        OrbitCamera.setBlendTarget(wantOrbit ? 1f : 0f);
        // As in the Sucher branch, third person stays on while the blend fades back above 0.01.
        boolean orbitPhase = wantOrbit || OrbitCamera.blend() > 0.01f;
        if (orbitPhase) {
            OrbitCamera.ensureInit(player.getYRot());
            if (mc.options.getCameraType() != net.minecraft.client.CameraType.THIRD_PERSON_BACK) {
                mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
            }
        } else {
            if (!mc.options.getCameraType().isFirstPerson()) {
                mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            }
            OrbitCamera.reset();
        }
        while (ChameleonKeys.CONTROLS.consumeClick()) ControlsHud.toggle();
        // Lobby-Sucher: im Malmodus Bewegung sperren
        if (!lobbyVerstecker) Paint.movementLocked = Paint.mode;

        // Lobby hiders get the Verstecker's snap, wheel and hitbox handling, but without the
        // tutorial gates and the clone key.
        if (lobbyVerstecker) {
            handleSnap(mc, player);
            handleWheel(mc, ChameleonKeys.POSE_WHEEL);
            refreshHitbox(player);
        } else {
            // Lobby seekers shoot; their snap and pose state is ended on every tick, and any
            // queued snap or wheel presses are discarded so they cannot fire later.
            handleShoot(mc, player);                       // Lobby-Sucher: schießen
            // Lobby-Sucher: keine Posen/Snap – Zustand beenden, Tasten verbrauchen
            SnapManager.disable(player);
            while (ChameleonKeys.SNAP_TOGGLE.consumeClick()) { /* verbrauchen */ }
            if (PoseManager.active() != null) PoseManager.exit();
            while (ChameleonKeys.POSE_WHEEL.consumeClick()) { /* verbrauchen */ }
        }
        // Painting, climbing and paint sounds run for both kinds of lobby player.
        handlePaint(mc, player);
        handleSpiderClimb(mc, player);
        PaintSounds.tick(mc);
    }

    /**
     * Fires on the first tick of a left click, only when paint mode is off, the game is not
     * paused, no screen is open, the mouse is grabbed and at least 0.5 s have passed since the
     * last shot.
     */
    private void handleShoot(Minecraft mc, LocalPlayer player) {
        long window = mc.getWindow().handle();
        boolean attack = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        if (attack && !attackWasDown && !Paint.mode && !GamePause.active() && mc.gui.screen() == null
                && mc.mouseHandler.isMouseGrabbed()
                && System.nanoTime() - lastShotNanos >= SHOOT_COOLDOWN_NANOS) {
            // The time is stamped before the feedback runs, so the next shot is measured from this
            // one.
            lastShotNanos = System.nanoTime();
            AnimController.get(player.getId()).triggerShoot();    // sofortiges Feedback
            AnimController.localShootNanos = System.nanoTime();
            Reload.onShot();
            playGunshot(player);                        // sofort als Feedback
            // A new random seed is drawn for every shot; the local splash and the ShootPayload
            // share it, so other clients can reproduce the same splash.
            int seed = new java.util.Random().nextInt();
            Splashes.onShoot(mc, player, seed);         // sofortiges Farbfeedback; gleicher Seed → am Ziel identisch
            ClientPlayNetworking.send(new ShootPayload(player.getId(), seed));
        }
        attackWasDown = attack;
    }

    /** true solange der Spieler an der Wand klettert (Spinnenlaufen). */
    public static boolean isSpiderClimbing() {
        // Static, so it can be read without the client instance; it reflects the result of the
        // last handleSpiderClimb call.
        return spiderClimbing;
    }

    /**
     * Spinnenlaufen außerhalb von Malmodus, Freecam, Bewegungssperre und Snap: in der Luft an Wand/Decke
     * mit Springen einklinken; Springen = hinauf, Schleichen = hinab, sonst Halt.
     */
    private void handleSpiderClimb(Minecraft mc, LocalPlayer player) {
        // Jump is read before the early return, but it only matters once the player is in the air
        // next to a wall.
        boolean jump = mc.options.keyJump.isDown();

        // nicht im Malmodus, in Freecam, gesperrt, am Boden, im Snap oder vor der Freigabe
        if (Paint.mode || Freecam.active() || Paint.movementLocked || grounded(player) || SnapManager.active()
                || !TutorialProgress.unlocked(1, 3)) {
            spiderClimbing = false;
            return;
        }

        // The last argument passed to nearWallOrCeiling is false here.
        boolean nearWall = SnapManager.nearWallOrCeiling(player.level(), player.getBoundingBox(), false);

        // A climb starts only while jump is held next to a wall or ceiling. Once latched, it
        // continues without jump, and with neither jump nor sneak held the player hangs in place.
        if (!spiderClimbing) {
            if (!jump || !nearWall) return;
            spiderClimbing = true;                    // erste Wand-Berührung – einklinken
        }
        // Losing the wall ends the climb in the same tick, and the normal fall takes over.
        if (!nearWall) { spiderClimbing = false; return; }  // Wand weg – freigeben

        boolean down = mc.options.keyShift.isDown();
        // Jump beats sneak: jump gives +0.2, sneak alone gives -0.2, and neither gives 0, which
        // cancels gravity for this tick.
        double vy = jump ? SPIDER_CLIMB_SPEED : down ? -SPIDER_CLIMB_SPEED : 0;
        Vec3 v = player.getDeltaMovement();             // horizontal unverändert lassen
        player.setDeltaMovement(v.x, vy, v.z);
        // The fall distance is reset on every climbing tick, so dropping off the wall later counts
        // only the height fallen after letting go.
        player.resetFallDistance();                    // kein Fallschaden durch Klettern
    }

    /** Am Boden oder knapp darüber. */
    private static boolean grounded(LocalPlayer player) {
        // Also counts as grounded when the bounding box moved 0.02 down would collide, so the
        // player is treated as standing one tick before onGround turns true.
        return player.onGround() || !player.level().noCollision(player.getBoundingBox().move(0, -0.02, 0));
    }

    /** Schussknall an der Position des Schützen lokal abspielen. */
    private static void playGunshot(Entity at) {
        // Plays at the entity's position at full volume and pitch; the last argument, false, plays
        // the sound without a distance delay.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            mc.level.playLocalSound(at.getX(), at.getY(), at.getZ(),
                    ChameleonSounds.GUN, SoundSource.PLAYERS, 1.0f, 1.0f, false);
        }
    }

    /** Sprinten in Bewegung beendet Snap und Pose. */
    private void handleSprintCancel(Minecraft mc, LocalPlayer player) {
        // Sprint does not cancel anything while the player is watching, in freecam, spectating or
        // locked.
        if (Paint.watchMode || Freecam.active() || spectating || Paint.movementLocked) return;
        net.minecraft.client.Options o = mc.options;
        // Sprint without any movement key held leaves snap and pose alone.
        boolean moving = o.keyUp.isDown() || o.keyDown.isDown() || o.keyLeft.isDown() || o.keyRight.isDown();
        if (o.keySprint.isDown() && moving) {
            if (SnapManager.active()) {
                SnapManager.disable(player);
            }
            if (PoseManager.active() != null) PoseManager.exit();
        }
    }

    /** Tutorial: gesperrte Eingaben verwerfen und Hinweis zeigen. */
    private void drainTutorialKeys(boolean tutPose, boolean tutMenu, boolean tutSnap) {
        // Uses the non-short-circuit |= on purpose, so every locked key is drained even after an
        // earlier one already set hit, and one hint covers them all.
        boolean hit = false;
        if (!tutSnap) hit |= drain(ChameleonKeys.SNAP_TOGGLE);
        if (!tutMenu) { hit |= drain(ChameleonKeys.PAINT_MODE); hit |= drain(ChameleonKeys.PAINT_TOOL); }
        // The clone key is drained whenever TutorialClient.allows(4) is false, independently of
        // the three tool flags.
        if (!TutorialClient.allows(4)) hit |= drain(ChameleonKeys.CLONE);
        if (!tutPose) hit |= drain(ChameleonKeys.POSE_WHEEL);
        if (hit) TutorialClient.hintLocked();
    }

    /**
     * Consumes every queued click and reports whether there was at least one.
     */
    private static boolean drain(net.minecraft.client.KeyMapping key) {
        boolean any = false;
        while (key.consumeClick()) any = true;
        return any;
    }

    /**
     * Returns the first slot holding the tool, or -1 when the current order does not contain it.
     */
    private static int indexOf(Paint.Tool[] order, Paint.Tool tool) {
        for (int i = 0; i < order.length; i++) if (order[i] == tool) return i;
        return -1;
    }

    /** Snap per Taste umschalten und aktiven Snap weiterlaufen lassen. */
    private void handleSnap(Minecraft mc, LocalPlayer player) {
        // Blocked presses are consumed too, through continue, so they do not toggle snap once the
        // block ends.
        while (ChameleonKeys.SNAP_TOGGLE.consumeClick()) {
            if (Paint.watchMode || spectating || Freecam.active() || Paint.movementLocked) continue; // kein Snappen während Beobachten/Freecam/Sperre
            if (SnapManager.active()) {
                SnapManager.disable(player);
            } else {
                SnapManager.enable(player);
            }
        }
        // An active snap keeps ticking every tick, whether or not the key was pressed.
        if (SnapManager.active()) SnapManager.tick(mc, player);
    }

    /**
     * Verstecker path, which uses the default pose-wheel key.
     */
    private void handleWheel(Minecraft mc) { handleWheel(mc, ChameleonKeys.POSE_WHEEL); }

    /** Posenrad zum Wählen/Ändern der Pose (außerhalb des Paint-Modus). */
    private void handleWheel(Minecraft mc, net.minecraft.client.KeyMapping key) {
        // In paint mode the wheel is run through poseMode in handlePaint instead, and this method
        // returns before consuming the key.
        if (Paint.mode) return;
        boolean down = key.isDown();
        // Holding the key opens the wheel with the current pose, and releasing it closes the wheel
        // and applies the selection.
        if (down && !PoseWheel.isOpen()) {
            PoseWheel.open(PoseManager.active());
        } else if (!down && PoseWheel.isOpen()) {
            String sel = PoseWheel.close();
            // The wheel reports NONE for leaving the pose. A null selection changes nothing.
            if (PoseWheel.NONE.equals(sel)) {
                // im Snap die Pose nicht verlassen
                if (!SnapManager.active()) PoseManager.exit();
            } else if (sel != null) {
                PoseManager.select(sel);
            }
        }
        // With the mouse free, the cursor offset from the screen center drives the selection, so
        // the wheel is assumed to be centered.
        if (PoseWheel.isOpen() && !mc.mouseHandler.isMouseGrabbed()) {
            com.mojang.blaze3d.platform.Window w = mc.getWindow();
            PoseWheel.cursorSelect(
                    mc.mouseHandler.getScaledXPos(w) - w.getGuiScaledWidth() / 2.0,
                    mc.mouseHandler.getScaledYPos(w) - w.getGuiScaledHeight() / 2.0);
        }
        // The wheel works from isDown alone, so queued clicks are thrown away to keep them from
        // building up.
        while (key.consumeClick()) { /* Taste verbrauchen */ }
    }

    /** Passt die Spielerhitbox bei jedem Posenwechsel an. */
    private void refreshHitbox(LocalPlayer player) {
        // A change is detected in both directions through null. For example, null to a pose, a
        // pose to null, or one pose to another all count, while the same pose again does not.
        String pose = PoseManager.active();
        boolean changed = pose == null ? lastPose != null : !pose.equals(lastPose);
        if (changed) {
            player.refreshDimensions();
            // Collisions are resolved only when a pose is entered or swapped, not when the pose is
            // left.
            if (pose != null) SnapManager.resolvePoseCollision(player);
            lastPose = pose;
        }
    }

    /**
     * Handles paint mode on each tick: first the exit and toggle keys, then tool selection,
     * pose-wheel hold, Alt pipette, watch anchoring, freecam, mouse grab and camera height, and
     * finally left-click use of the effective tool.
     */
    private void handlePaint(Minecraft mc, LocalPlayer player) {
        // The tool key acts as an exit. While dead it leaves spectate and freecam but stays
        // locked; in watch mode it leaves watch; otherwise freeMovement also leaves paint mode.
        boolean exitKey = false;
        while (ChameleonKeys.PAINT_TOOL.consumeClick()) exitKey = true;
        if (exitKey) {
            if (DeathClient.active) { stopSpectate(mc, player); stopFreecam(mc); Paint.movementLocked = true; }
            else if (Paint.watchMode) exitWatch(mc, player);
            else freeMovement(mc, player);
        }
        if (DeathClient.active) {
            // While dead, toggle presses are discarded, so enforceDeath's forced paint mode cannot
            // be switched off.
            while (ChameleonKeys.PAINT_MODE.consumeClick()) { /* gesperrt im Sterben */ }
        } else {
            boolean toggle = false;
            while (ChameleonKeys.PAINT_MODE.consumeClick()) toggle = true;
            if (toggle) {
            Paint.mode = !Paint.mode;
            if (Paint.mode) {
                // Entering paint mode prepares the texture, frees the cursor for the UI and clears
                // suggestions before a tool is chosen.
                Paint.ensureInit();
                mc.mouseHandler.releaseMouse();
                PaintUi.resetSuggestions();
                // Tutorial: Werkzeug erst ab Bereich 3, sonst ohne Auswahl beginnen
                if (TutorialClient.active()) {
                    // In the tutorial, areas below 3 start with index -1, which produces
                    // Paint.Tool.NONE below; outside the tutorial, index -1 is replaced by the
                    // first tool.
                    Paint.toolIndex = TutorialClient.area >= 3 ? 0 : -1;
                } else if (Paint.toolIndex < 0) {
                    Paint.toolIndex = 0;
                }
            } else {
                exitPaint(mc);
            }
        }
        }
        // From here on the method runs only while paint mode is active.
        if (!Paint.mode) return;

        long window = mc.getWindow().handle();
        // Tasten 1–9 und 0 wählen Werkzeuge direkt
        Paint.Tool[] order = Paint.activeOrder();
        // Only as many number keys as there are tools are polled. For example, with 7 tools only
        // keys 1 to 7 are read, and the tenth key (k=9) maps to 0.
        for (int k = 0; k < Math.min(10, order.length); k++) {   // nur verfügbare Werkzeuge
            int keyCode = k == 9 ? GLFW.GLFW_KEY_0 : GLFW.GLFW_KEY_1 + k;   // 1-9 + 0
            boolean down = GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
            // Number keys only select a tool and never trigger it; the POSE slot starts click mode
            // 2 through selectTool.
            if (down && !toolKeyWasDown[k]) selectTool(player, k, false);   // nur auswählen, nicht auslösen
            toolKeyWasDown[k] = down;
        }
        // Both slots are -1 when the active order lacks the tool, which turns off the pose key and
        // the Alt pipette.
        int poseSlot = indexOf(order, Paint.Tool.POSE);
        int pipetteSlot = indexOf(order, Paint.Tool.PIPETTE);
        // Posenrad-Taste: Pose halten, Loslassen bestätigt
        boolean poseKeyDown = poseSlot >= 0 && !spectating && !Freecam.active() && ChameleonKeys.POSE_WHEEL.isDown();
        // Hold mode starts only from poseMode 0 and remembers the current tool index, so that
        // confirmPose can return to it.
        if (poseKeyDown && !poseKeyWasDown && poseMode == 0) {
            poseMode = 1;
            poseReturn = Paint.toolIndex;
        }
        poseKeyWasDown = poseKeyDown;
        // Alt hält vorübergehend die Pipette
        boolean altDown = pipetteSlot >= 0 && (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS   // ALT links
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS); // ALT rechts
        // Stored on every paint tick, so the Paint code can see when the pipette comes from Alt
        // rather than from selection.
        Paint.altPipette = altDown;
        // Effektive Auswahl – mutiert den gespeicherten toolIndex NICHT.
        int eff = Paint.toolIndex;
        // The pose wheel beats Alt, and Alt beats the stored index. For example, with toolIndex 0
        // and the pipette in slot 3, holding Alt gives eff 3 while toolIndex stays 0, so releasing
        // Alt returns to slot 0.
        if (poseMode != 0 && poseSlot >= 0) eff = poseSlot;
        else if (altDown) eff = pipetteSlot;
        Paint.displayIndex = eff;
        // Any index outside the order, such as -1 from the tutorial, gives Paint.Tool.NONE.
        Paint.tool = (eff >= 0 && eff < order.length) ? order[eff] : Paint.Tool.NONE;
        if (poseMode != 0) {
            // The wheel is opened here on the first pose tick, whether the mode came from the key
            // (1) or from a slot click (2).
            if (!PoseWheel.isOpen()) {
                PoseWheel.open(PoseManager.active());
            }
            // Mausposition nur zur Auswahl nutzen, wenn kein Pfeil darunter liegt
            if (!mc.mouseHandler.isMouseGrabbed()) {
                // Cursor selection uses the offset from the screen center, as in handleWheel, and
                // is skipped while the cursor is over a wheel arrow.
                com.mojang.blaze3d.platform.Window w = mc.getWindow();
                double mx = mc.mouseHandler.getScaledXPos(w);
                double my = mc.mouseHandler.getScaledYPos(w);
                if (PoseWheel.arrowAt(mx, my) == 0) {
                    PoseWheel.cursorSelect(mx - w.getGuiScaledWidth() / 2.0,
                            my - w.getGuiScaledHeight() / 2.0);
                }
            }
        }
        // nach der Farbwahl zurück zum Pinsel
        if (Paint.pickedColor) {
            // The flag is consumed even when the order contains no brush; the index changes only
            // when a brush slot exists.
            Paint.pickedColor = false;
            int brush = indexOf(order, Paint.Tool.BRUSH);
            if (brush >= 0) Paint.toolIndex = brush;
        }
        // Beobachten: Figur am Anker halten
        if (Paint.watchMode) {
            // Watch mode keeps the body locked and pinned to the anchor on every tick.
            Paint.movementLocked = true;
            anchor(player);
        }
        // gesperrt: keine Bewegung
        if (Paint.movementLocked) player.setDeltaMovement(0, 0, 0);
        // Leaving watch mode through any path ends spectating and the freecam on the next paint
        // tick.
        if (!Paint.watchMode) {
            if (spectating) stopSpectate(mc, player);
            if (Freecam.active()) stopFreecam(mc);
        }
        // Freecam.tick runs every paint tick whether or not the freecam is active.
        Freecam.tick(mc);
        // Rechts: beim Beobachten Maus per Klick umschalten, sonst nur solange gehalten greifen
        boolean right = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        // In watch mode a right click toggles the mouse grab; outside it, the mouse is grabbed
        // only while right is held and released as soon as it is let go.
        if (Paint.watchMode) {
            if (right && !rightWasDown) {
                if (mc.mouseHandler.isMouseGrabbed()) mc.mouseHandler.releaseMouse();
                else grab(mc);
            }
        } else if (right && !mc.mouseHandler.isMouseGrabbed()) {
            grab(mc);
        } else if (!right && mc.mouseHandler.isMouseGrabbed()) {
            mc.mouseHandler.releaseMouse();
        }
        rightWasDown = right;
        // Mitte gehalten: Kamerahöhe per Mausbewegung verschieben
        boolean middle = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) == GLFW.GLFW_PRESS;
        double cursorY = mc.mouseHandler.getScaledYPos(mc.getWindow());
        if (middle && middleWasDown) {
            // Moving the cursor up raises the offset. For example, 45 scaled pixels upward gives d
            // = 45 and adds 0.5 to the height offset.
            double d = lastMiddleY - cursorY;
            OrbitCamera.addHeightOffset((float) (d / 90.0));
        }
        middleWasDown = middle;
        // The cursor Y is recorded every tick, even without the middle button, so a new drag
        // starts from the current position and does not jump.
        lastMiddleY = cursorY;
        // Posenrad-Taste losgelassen → Pose bestätigen
        if (poseMode == 1 && !poseKeyDown) confirmPose(player);
        // The left button is read after the pose check, so releasing the pose key and clicking in
        // the same tick confirms the pose first.
        boolean left = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // Watch clicks act only on the first tick of a click. With the mouse free, a click on a
        // slot selects and triggers that tool; otherwise the current watch tool runs, and Shift
        // reverses the spectate direction.
        if (Paint.watchMode) {
            if (left && !leftWasDown) {
                boolean shift = shiftDown(window);
                // Slot-Klick nur bei freier Maus
                int slot = -1;
                if (!mc.mouseHandler.isMouseGrabbed()) {
                    com.mojang.blaze3d.platform.Window w = mc.getWindow();
                    slot = PaintUi.slotAt(mc.mouseHandler.getScaledXPos(w), mc.mouseHandler.getScaledYPos(w));
                }
                if (slot >= 0) {
                    selectTool(player, slot, true);
                } else {
                    switch (Paint.tool) {
                        case WATCH_VERSTECKER -> spectate(mc, player, shift ? -1 : 1, p -> Verstecker.isRenderedAsVerstecker(p), "Kein Verstecker da");
                        case WATCH_SUCHER -> spectate(mc, player, shift ? -1 : 1, Sucher::is, "Kein Sucher da");
                        case FREECAM -> toggleFreecam(mc);
                        case BACK -> exitWatch(mc, player);
                        case GLOW -> toggleGlow();
                        default -> { }
                    }
                }
            }
            leftWasDown = left;
            return;                                                  // beim Beobachten nicht malen
        }
        // Holding right or middle stops all painting, so camera control and strokes never mix.
        if (right || middle) { leftWasDown = left; return; }
        Paint.tickHover();
        if (left) {
            // Slot and arrow hits are checked only on this first tick, so dragging across the tool
            // bar with the brush does not switch tools.
            boolean edge = !leftWasDown;                       // erster Tick des Klicks
            com.mojang.blaze3d.platform.Window w = mc.getWindow();
            double mx = mc.mouseHandler.getScaledXPos(w), my = mc.mouseHandler.getScaledYPos(w);
            int slot = edge ? PaintUi.slotAt(mx, my) : -1;
            if (slot >= 0) {
                selectTool(player, slot, true);
            } else {
                // An arrow click only moves the wheel and does nothing else in this tick.
                if (poseMode != 0 && edge && PoseWheel.clickArrow(mx, my)) {
                    leftWasDown = left;
                    return;                              // Pfeil geklickt
                }
                if (poseMode != 0) {
                    // Hold mode (1) confirms when the key is released, while click mode (2)
                    // confirms on the next left click outside the slots and arrows.
                    if (edge && poseMode == 2) confirmPose(player);
                } else if (!PaintUi.handleClick(mx, my, edge)) {
                    // Knopfwerkzeuge lösen nur beim Klick aus; Pinsel und Radierer malen fortlaufend
                    boolean shift = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                            || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
                    switch (Paint.tool) {
                        // Button tools fire once per click; handleClick from PaintUi gets the
                        // first chance to use the click before any tool does.
                        case CLONE, CAMERA, LOCK, SNAP, WHISTLE, WATCH_MENU -> { if (edge) triggerTool(player, Paint.tool); }
                        default -> {
                            // The brush paints while held, and the eraser does too unless Shift is
                            // held, in which case it acts once per click like every other tool.
                            boolean continuous = Paint.tool == Paint.Tool.BRUSH
                                    || (Paint.tool == Paint.Tool.ERASER && !shift);
                            if (continuous || edge) {
                                Paint.applyTool(shift);
                                // The color joins the recent list after brush or bucket use, or
                                // after a pipette use without Shift.
                                boolean usedColor = Paint.tool == Paint.Tool.BRUSH || Paint.tool == Paint.Tool.BUCKET
                                        || (Paint.tool == Paint.Tool.PIPETTE && !shift);
                                if (usedColor) PaintUi.pushRecent(Paint.color);
                            }
                        }
                    }
                }
            }
        }
        // The button state is recorded on every path that reaches the end, so the next tick sees a
        // correct edge.
        leftWasDown = left;
    }

    /** Werkzeug über seinen Slot wählen und optional auslösen. */
    private void selectTool(LocalPlayer player, int idx, boolean trigger) {
        // Out-of-range indexes, such as a slot click past the end of a shorter order, do nothing.
        Paint.Tool[] order = Paint.activeOrder();
        if (idx < 0 || idx >= order.length) return;
        Paint.Tool t = order[idx];
        // Remembers the current index only when the camera is chosen; picking any other tool
        // clears it.
        if (t == Paint.Tool.CAMERA) toolBeforeCamera = Paint.toolIndex;   // nach der Aufnahme zurückkehren
        else toolBeforeCamera = -1;
        // Choosing a non-pose tool while the wheel is active cancels the wheel without applying
        // any selection.
        if (t != Paint.Tool.POSE && poseMode != 0) {       // anderes Werkzeug schließt das Posenrad
            if (PoseWheel.isOpen()) PoseWheel.close();
            poseMode = 0;
            poseReturn = -1;
        }
        // POSE is never stored in toolIndex; it starts click mode 2 and remembers the current
        // index, and handlePaint opens the wheel on the next pass.
        if (t == Paint.Tool.POSE) {
            if (poseMode == 0) {
                poseMode = 2;
                poseReturn = Paint.toolIndex;
            }
            return;
        }
        // The index is stored before triggering, so tools such as CAMERA can overwrite it while
        // they run.
        Paint.toolIndex = idx;
        if (trigger) triggerTool(player, t);
    }

    /** Werkzeug-Aktion einmal auslösen. */
    private void triggerTool(LocalPlayer player, Paint.Tool t) {
        // Shared by slot clicks and the button-tool branch of handlePaint; Shift reverses the
        // spectate direction, and for CLONE it removes instead of setting.
        Minecraft mc = Minecraft.getInstance();
        switch (t) {
            case WATCH_VERSTECKER -> spectate(mc, player, shiftDown(mc.getWindow().handle()) ? -1 : 1,
                    p -> Verstecker.isRenderedAsVerstecker(p), "Kein Verstecker da");
            case WATCH_SUCHER -> spectate(mc, player, shiftDown(mc.getWindow().handle()) ? -1 : 1,
                    Sucher::is, "Kein Sucher da");
            case FREECAM -> toggleFreecam(mc);
            case BACK -> exitWatch(mc, player);
            case GLOW -> toggleGlow();
            case CLONE -> sendClone(shiftDown(mc.getWindow().handle()));     // Klon setzen – Shift entfernt
            // Foto, danach zum vorigen Werkzeug zurück
            case CAMERA -> {
                PhotoCapture.request();
                // Returns to the tool saved by selectTool; when the camera came from a number key
                // or from the stored index, that saved value is -1 and the camera stays selected.
                if (toolBeforeCamera >= 0) { Paint.toolIndex = toolBeforeCamera; toolBeforeCamera = -1; }
            }
            // Entsperren nur, wenn das Tutorial es erlaubt
            case LOCK -> { if (!Paint.movementLocked || TutorialProgress.canUnlock()) Paint.movementLocked = !Paint.movementLocked; }
            // SNAP toggles in the same way as the snap key, but without handleSnap's watch,
            // spectate and lock checks.
            case SNAP -> { if (SnapManager.active()) SnapManager.disable(player); else SnapManager.enable(player); }
            case WHISTLE -> playWhistle(player);
            case WATCH_MENU -> enterWatch(mc, player);                     // Beobachten starten
            default -> { }
        }
    }

    /** Tot: Malmodus und Beobachten mit Freecam erzwingen; danach Bewegung wieder freigeben. */
    private void enforceDeath(Minecraft mc, LocalPlayer player) {
        // While dead, paint and watch mode are forced on every tick, unless photo mode keeps watch
        // mode off, and the body stays locked.
        if (DeathClient.active) {
            if (!Paint.mode) { Paint.mode = true; Paint.ensureInit(); mc.mouseHandler.releaseMouse();
                PaintUi.resetSuggestions(); }
            // Beobachten mit Freecam, außer im Todesfoto-Modus
            if (!Paint.watchMode && !DeathClient.photoMode) {
                Paint.watchMode = true;
                Paint.toolIndex = 2;
                // The freecam is switched on only when watch mode starts here, not on every tick.
                if (!Freecam.active()) toggleFreecam(mc);
            }
            Paint.movementLocked = true;             // keine Bewegung
            deathWas = true;
        } else if (deathWas) {
            // Runs once after death ends: it clears the glow and calls freeMovement, which also
            // leaves paint mode.
            deathWas = false;
            DeathClient.glowVerstecker = false;
            freeMovement(mc, player);
        }
    }

    /** Figur am Anker halten; bei großem Sprung (Teleport) den Anker nachziehen. */
    private void anchor(LocalPlayer player) {
        // im Snap den Anker mitführen
        if (SnapManager.active()) {
            // During snap the anchor follows the player, so a later non-snap tick does not pull
            // the body back to an old spot.
            anchorX = player.getX();
            anchorY = player.getY();
            anchorZ = player.getZ();
            return;
        }
        double dx = player.getX() - anchorX, dy = player.getY() - anchorY, dz = player.getZ() - anchorZ;
        double distSqr = dx * dx + dy * dy + dz * dz;
        // For example, drifting 0.3 blocks pulls the player back to the anchor, while jumping 5
        // blocks counts as a teleport and moves the anchor there.
        if (distSqr > ANCHOR_TELEPORT * ANCHOR_TELEPORT) {
            anchorX = player.getX(); anchorY = player.getY(); anchorZ = player.getZ();
        } else if (distSqr > 0) {
            player.setPos(anchorX, anchorY, anchorZ);
            player.setDeltaMovement(0, 0, 0);
            // Old position and rotation are reset as well, so the snap-back is not drawn as
            // movement between frames.
            player.setOldPosAndRot();
        }
    }

    /** Beobachten starten – Bewegung sperren und Anker setzen. */
    private void enterWatch(Minecraft mc, LocalPlayer player) {
        // Entering twice does nothing, so the first anchor and tool choice are kept.
        if (Paint.watchMode) return;
        Paint.watchMode = true;
        Paint.movementLocked = true;
        anchorX = player.getX(); anchorY = player.getY(); anchorZ = player.getZ();
        // Starts at the first slot of the active order, and any open pose wheel is closed without
        // applying a selection.
        Paint.toolIndex = 0;                                             // erstes Werkzeug
        if (poseMode != 0) { PoseWheel.close(); poseMode = 0; poseReturn = -1; }
    }

    private void exitWatch(Minecraft mc, LocalPlayer player) {
        // Spectate and freecam are stopped while watchMode is still true, so they leave the lock
        // alone; the flags are cleared after that.
        if (!Paint.watchMode) return;
        stopSpectate(mc, player);
        stopFreecam(mc);
        Paint.watchMode = false;
        Paint.movementLocked = false;
        Paint.toolIndex = 0;
        // im Malmodus die Maus wieder freigeben
        if (Paint.mode && mc.mouseHandler.isMouseGrabbed()) mc.mouseHandler.releaseMouse();
    }

    private void toggleFreecam(Minecraft mc) {
        // Starting the freecam ends spectating first and locks the body, so mouse and keys move
        // only the camera.
        if (Freecam.active()) {
            stopFreecam(mc);
        } else {
            // Zuschauen beenden, dann Freecam
            stopSpectate(mc, mc.player);
            Freecam.enable(mc);
            Paint.movementLocked = true;                 // Körper bewegt sich nicht, nur die Freecam
            // The mouse is grabbed so the freecam can be turned with it.
            grab(mc);
        }
    }

    private void stopFreecam(Minecraft mc) {
        // With watch mode still on, the lock stays in place and only the freecam ends.
        if (!Freecam.active()) return;
        Freecam.disable();
        if (!Paint.watchMode) {
            Paint.movementLocked = false;
            // im Malmodus die Maus wieder freigeben
            if (Paint.mode && mc.mouseHandler.isMouseGrabbed()) mc.mouseHandler.releaseMouse();
        }
    }

    /** Klon mit der aktuellen Pose setzen oder entfernen. */
    private static void sendClone(boolean remove) {
        // The current pose goes along with the request, and an empty string stands for no pose.
        if (!ClientPlayNetworking.canSend(ClonePayload.TYPE)) return;
        String pose = Objects.requireNonNullElse(PoseManager.active(), "");
        ClientPlayNetworking.send(new ClonePayload(remove, pose));
        // The counters go up once the request has been sent, whatever the server does with it.
        if (remove) clonesRemoved++; else clonesSet++;
    }

    private void handleClone(Minecraft mc, LocalPlayer player) {
        // Presses made without a server are consumed and dropped rather than kept for later.
        while (ChameleonKeys.CLONE.consumeClick()) {
            if (!ClientPlayNetworking.canSend(ClonePayload.TYPE)) continue;   // kein Setzen ohne Server
            sendClone(shiftDown(mc.getWindow().handle()));
        }
    }

    /** Richtungs-Audio einmalig einschalten (Marker-Datei) – danach entscheidet der Spieler. */
    private static void enableDirectionalAudioOnce(Minecraft mc) {
        // Checked once per session; the marker file then makes the change happen once per config
        // directory.
        if (audioChecked) return;
        audioChecked = true;
        java.nio.file.Path marker = net.fabricmc.loader.api.FabricLoader.getInstance()
                .getConfigDir().resolve("ken-chameleon-directional-audio.done");
        try {
            // Once the marker exists, the player's current setting is left alone, even if they
            // later switched directional audio off.
            if (java.nio.file.Files.exists(marker)) return;              // schon einmal gesetzt/entschieden
            java.nio.file.Files.createDirectories(marker.getParent());
            // The marker is written before the option is changed, so a failure after this point
            // still stops further attempts.
            java.nio.file.Files.writeString(marker, "einmalig gesetzt von [ken's] Chameleon\n");
            // The options are saved only when the value actually changes.
            if (!mc.options.directionalAudio().get()) {
                mc.options.directionalAudio().set(true);
                mc.options.save();
            }
        } catch (Exception e) {
            // Any failure is logged and ignored; audioChecked is already true, so there is no
            // retry this session.
            KenChameleon.LOGGER.warn("[Chameleon] Directional Audio konnte nicht gesetzt werden", e);
        }
    }

    /** Pfeife mit Abklingzeit: an den Server senden, ohne Server nur lokal abspielen. */
    private void playWhistle(LocalPlayer player) {
        // Presses within one second of the last accepted whistle are ignored and not counted.
        long now = System.nanoTime();
        if (now - lastWhistleNanos < WHISTLE_COOLDOWN_NANOS) return;
        lastWhistleNanos = now;
        whistles++;
        if (ClientPlayNetworking.canSend(WhistlePayload.TYPE)) {
            ClientPlayNetworking.send(WhistlePayload.INSTANCE);
            // With a server, the whistle is sent, and a quiet UI copy plays only while watching,
            // in freecam or spectating.
            if (Freecam.active() || Paint.watchMode || spectating) {
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(ChameleonSounds.WHISTLE, 1.0f, 0.9f)); // leise Rückmeldung
            }
        } else {
            // Without a server, the sound plays from the player at normal pitch.
            player.playSound(ChameleonSounds.WHISTLE, 1.0f, 1.0f);             // ohne Server nur lokal
        }
    }

    /** Leuchten der Verstecker umschalten. */
    private static void toggleGlow() {
        // The higher click pitch marks glow switching on, and the lower one marks it switching
        // off.
        DeathClient.glowVerstecker = !DeathClient.glowVerstecker;
        boolean on = DeathClient.glowVerstecker;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, on ? 1.5f : 0.9f));
    }

    /**
     * Either Shift key counts.
     */
    private static boolean shiftDown(long window) {
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    /** Zum nächsten (dir=1) oder vorigen (dir=-1) passenden Spieler schalten, nie zu sich selbst. */
    private void spectate(Minecraft mc, LocalPlayer player, int dir, java.util.function.Predicate<net.minecraft.client.player.AbstractClientPlayer> filter, String leer) {
        // The freecam is stopped first, since spectating replaces it.
        if (mc.level == null) return;
        stopFreecam(mc);
        List<net.minecraft.client.player.AbstractClientPlayer> list = new ArrayList<>(mc.level.players());
        // The local player and players that fail the role filter are removed; when none remain, a
        // message and a refusal sound play, and the current target is left unchanged.
        list.removeIf(p -> p.getId() == player.getId() || !filter.test(p));
        if (list.isEmpty()) {
            GameHud.showMessage("§c" + leer, "", 1.6f);
            if (mc.player != null) mc.player.playSound(SoundEvents.VILLAGER_NO, 0.5f, 1.2f);
            return;
        }
        // Sorting by entity id gives a fixed cycling order, independent of the order the level
        // lists players in.
        list.sort(java.util.Comparator.comparingInt(Entity::getId));
        Entity cam = OrbitCamera.spectateTarget;
        int idx = -1;
        for (int i = 0; i < list.size(); i++) if (list.get(i) == cam) idx = i;
        // The index wraps around. For example, with 3 players at index 2, dir 1 gives 0; at index
        // 0, dir -1 gives 2; with no current target, dir 1 picks the first and dir -1 the last.
        idx = idx < 0 ? (dir > 0 ? 0 : list.size() - 1) : Math.floorMod(idx + dir, list.size());
        OrbitCamera.spectateTarget = list.get(idx);
        // Lock and grab happen only when spectating begins; later calls only change the target.
        if (!spectating) {
            spectating = true;
            Paint.movementLocked = true;
            grab(mc);
        }
    }

    private void stopSpectate(Minecraft mc, LocalPlayer player) {
        // The target is cleared on every call, even when spectating was already off.
        OrbitCamera.spectateTarget = null;
        if (spectating) {
            spectating = false;
            // In watch mode the lock and the cursor stay as they are; otherwise movement is freed
            // and the cursor is released for the paint UI.
            if (!Paint.watchMode) {
                Paint.movementLocked = false;
                if (Paint.mode && mc.mouseHandler.isMouseGrabbed()) mc.mouseHandler.releaseMouse();
            }
        }
    }

    /** Gewählte Pose übernehmen und zum vorigen Werkzeug zurückkehren. */
    private void confirmPose(LocalPlayer player) {
        // NONE leaves the pose unless snap is active, null keeps the current pose, and any other
        // value is selected.
        String sel = PoseWheel.currentSelection();
        PoseWheel.close();
        if (PoseWheel.NONE.equals(sel)) {
            // im Snap die Pose nicht verlassen
            if (!SnapManager.active()) PoseManager.exit();
        } else if (sel != null) {
            PoseManager.select(sel);
        }
        // Restores the tool from before the wheel opened and clears both wheel fields.
        if (poseReturn >= 0) Paint.toolIndex = poseReturn;
        poseReturn = -1;
        poseMode = 0;
    }

    /**
     * Leaves paint mode first, then clears lock, climbing, freecam, spectating, snap and pose, so
     * the player starts again with free movement.
     */
    private void freeMovement(Minecraft mc, LocalPlayer player) {
        if (Paint.mode) exitPaint(mc);
        Paint.movementLocked = false;
        spiderClimbing = false;
        Freecam.disable();
        stopSpectate(mc, player);
        SnapManager.disable(player);
        PoseManager.exit();
        poseMode = 0;
        poseReturn = -1;
        if (PoseWheel.isOpen()) PoseWheel.close();
    }

    /**
     * Paint and watch flags are cleared before stopSpectate, so spectating is dropped with paint
     * mode already off and no cursor release happens.
     */
    private void exitPaint(Minecraft mc) {
        Paint.mode = false;
        Paint.watchMode = false;
        PaintSounds.end(mc);
        Freecam.disable();
        // Bewegung nur freigeben, wenn der Spieler kein Verstecker ist
        if (mc.player == null || !Verstecker.isRenderedAsVerstecker(mc.player)) {
            // For a Verstecker the movement lock is kept when paint mode ends.
            Paint.movementLocked = false;
        }
        Paint.displayIndex = -1;
        stopSpectate(mc, mc.player);
        if (poseMode != 0) { PoseWheel.close(); poseMode = 0; poseReturn = -1; }
        // The mouse is grabbed again, whether or not a screen is open.
        grab(mc);
    }

    /**
     * Paint.allowGrab is true only around this grabMouse call and false again afterwards.
     */
    private static void grab(Minecraft mc) {
        Paint.allowGrab = true;
        mc.mouseHandler.grabMouse();
        Paint.allowGrab = false;
    }
}
