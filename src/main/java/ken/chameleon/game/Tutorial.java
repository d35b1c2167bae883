package ken.chameleon.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.KenChameleon;
import ken.chameleon.network.DummySkinPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.TutorialPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Das Tutorial: Abschnitte, die sich nacheinander oeffnen, sobald alle Aufgaben
 * des laufenden Abschnitts geschafft sind.
 */
public final class Tutorial {
    /**
     * Session state only: player to current section, 0 before the first wall and 1 to 5 after it.
     * Being a key here is what "in the tutorial" means. GameData.TUTORIAL_PROGRESS holds the saved
     * copy.
     */
    private static final Map<UUID, Integer> AREA = new ConcurrentHashMap<>();

    /** wie viele Aufgaben der Abschnitt schon geschafft hat, in Folge */
    private static final Map<UUID, Integer> POINTS = new ConcurrentHashMap<>();

    /** die Dummys der Verstecker-Suche, mit Resttick-Uhr */
    private static final class Hunt {
        final List<CloneEntity> dummies = new ArrayList<>();
        int found;
        /**
         * 6000 ticks, counted down by tickHunts, one per server tick.
         */
        int ticksLeft = HUNT_TICKS;
        boolean revealed;
    }

    /**
     * At most one hunt per player, keyed by the hunter's UUID.
     */
    private static final Map<UUID, Hunt> HUNTS = new ConcurrentHashMap<>();

    /** die Uhr der Verstecker-Suche: was nicht in fuenf Minuten faellt, leuchtet */
    private static final int HUNT_TICKS = 20 * 60 * 5;

    /** das Pfeifen, das die Suche verraet: alle Minute */
    private static final int WHISTLE_EVERY = 20 * 60;

    private Tutorial() {}

    /** ist der Spieler gerade im Tutorial? */
    public static boolean is(ServerPlayer player) {
        return player != null && AREA.containsKey(player.getUUID());
    }

    /** -1 ist kein Tutorial, sonst der laufende Abschnitt */
    public static int area(ServerPlayer player) {
        return AREA.getOrDefault(player.getUUID(), -1);
    }

    /** {@code on} schickt ins Tutorial, sonst holt es wieder heraus */
    public static void set(ServerPlayer player, boolean on) {
        UUID id = player.getUUID();
        if (!on) {
            // Leaving when not in the tutorial does nothing: no save and no packet.
            if (AREA.remove(id) == null) return;
            POINTS.remove(id);
            GameData.TUTORIAL_PROGRESS.remove(id);
            GameData.save(player.level().getServer());
            // Area -1 and empty walls tell the client to drop the tutorial display.
            ServerPlayNetworking.send(player, new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
            return;
        }
        // weitermachen, wo man aufhoerte
        int start = GameData.TUTORIAL_PROGRESS.getOrDefault(id, 0);
        AREA.put(id, start);
        POINTS.put(id, 0);
        // The other roles are switched off before Verstecker is set for the saved section.
        DeathMode.set(player, false);
        Sucher.set(player, false);
        Lobby.set(player, false);
        // ab Abschnitt 1 ist man Verstecker
        Verstecker.set(player, start >= 1);
        // Section 5 is the hunt, also when resumed there.
        if (start == 5) startHunt(player);
        // From section 1 on, the inventory is left as it is.
        if (start < 1) {
            player.getInventory().clearContent();
            Roles.enforceAdventure(player);
        }
        // The teleport happens only on a fresh start; a player resuming a later section stays
        // where he is.
        if (GameData.tutorialSpawn != null && start == 0) { // nur ganz am Anfang zum Start
            GameLoop.teleport(player, GameData.tutorialSpawn);
        }
        send(player);
        explain(player);
        ServerPlayNetworking.send(player, new GameMessagePayload("\u00a7aTUTORIAL", "Viel Erfolg!", 30));
        sound(player, ChameleonSounds.TUTORIAL_TITLE, 0.5F); // nur ihm
    }

    /** wie viele Aufgaben des laufenden Abschnitts gemacht sind */
    public static int points(ServerPlayer player) {
        return POINTS.getOrDefault(player.getUUID(), 0);
    }

    /** hat der laufende Abschnitt alle seine Aufgaben? */
    private static boolean complete(ServerPlayer player) {
        // Section 0 and any area outside 1 to 5 have 0 tasks, so they always count as complete.
        // That opens wall 1 at once.
        return points(player) >= TutorialSteps.count(area(player));
    }

    /**
     * Eine Aufgabe ist geschafft. Es zaehlt nur die naechste Aufgabe in der
     * Reihe.
     */
    public static void point(ServerPlayer player, int index) {
        UUID id = player.getUUID();
        // Only the next task in order counts. With 2 points, index 2 raises it to 3, while index 3
        // or a repeated index 1 is ignored.
        if (!AREA.containsKey(id) || index != points(player)) return;
        POINTS.put(id, index + 1);
        send(player);
        if (complete(player)) {
            success(player);
        } else {
            beep(player);
            explain(player); // die naechste Aufgabe, ohne dass er nachfragen muss
        }
    }

    /**
     * Schickt die Erklaerung der aktuellen Aufgabe in den Chat.
     */
    private static void explain(ServerPlayer player) {
        TutorialSteps.Step step = TutorialSteps.get(area(player), points(player));
        if (step != null) {
            player.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a77" + step.chat()));
        }
    }

    /**
     * Der Gang durch eine Wand. Nur durch die, die als Naechstes dran ist, und
     * nur, wenn der Abschnitt geschafft war.
     */
    public static void cross(ServerPlayer player, int wall) {
        UUID id = player.getUUID();
        Integer area = AREA.get(id);
        // Only the wall right after the current section opens, and only once that section is
        // complete.
        if (area == null || wall != area + 1 || !complete(player)) return;
        // Wall 6 after section 5 ends the tutorial. Progress is never stored as 6.
        if (wall > GameData.TUTORIAL_AREAS) {
            finish(player);
            return;
        }
        AREA.put(id, wall);
        POINTS.put(id, 0);
        // Saved before the section effects, so a reconnect resumes in this section.
        GameData.TUTORIAL_PROGRESS.put(id, wall);
        GameData.save(player.level().getServer());
        if (wall == 1) {
            Verstecker.set(player, true);
            Lobby.smoke(player);
        }
        // Section 5 is the hunt; from here the player is Sucher, no longer Verstecker.
        if (wall == 5) startHunt(player);
        send(player);
        player.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a7fAbschnitt " + wall + " von 5"));
        explain(player); // die erste Aufgabe des neuen Abschnitts, sofort
    }

    /**
     * Hakt alle Aufgaben des laufenden Abschnitts auf einmal ab. Liefert, ob es
     * etwas freizuschalten gab.
     */
    public static boolean unlock(ServerPlayer player) {
        UUID id = player.getUUID();
        // False when not in the tutorial or already complete. Unlike point, this sends no
        // explanation and no success sound.
        if (!AREA.containsKey(id) || complete(player)) return false;
        POINTS.put(id, TutorialSteps.count(area(player)));
        send(player);
        beep(player);
        return true;
    }

    public static void beep(ServerPlayer player) {
        sound(player, ChameleonSounds.BEEP, 0.6F);
    }

    private static void success(ServerPlayer player) {
        sound(player, ChameleonSounds.SUCCESS, 0.7F);
    }

    /**
     * A packet to this player alone, so nobody nearby hears it.
     */
    private static void sound(ServerPlayer player, SoundEvent event, float volume) {
        // nur an diesen Spieler, an seiner Position
        player.connection.send(new ClientboundSoundPacket(Holder.direct(event), SoundSource.MASTER,
                player.getX(), player.getY(), player.getZ(), volume, 1f, player.getRandom().nextLong()));
    }

    public static void send(ServerPlayer player) {
        // A flat list of 7 numbers per placed wall: wall number 1 to 6, then min and max X, Y, Z.
        // Unset walls are left out, so an entry's position in the list says nothing about its
        // wall. With only wall 2 set, the list is [2, minX, minY, minZ, maxX, maxY, maxZ].
        List<Double> walls = new ArrayList<>();
        for (int i = 0; i < GameData.TUTORIAL_WALLS; i++) {
            GameData.Area a = GameData.TUTORIAL[i];
            if (a == null) continue; // Wand noch nicht gesetzt
            walls.add((double) (i + 1));
            walls.add(a.minX); walls.add(a.minY); walls.add(a.minZ);
            walls.add(a.maxX); walls.add(a.maxY); walls.add(a.maxZ);
        }
        Hunt hunt = HUNTS.get(player.getUUID());
        // Total is found plus remaining, so it stays fixed during a hunt. Time is whole seconds
        // rounded down: 119 ticks gives 5. Without a hunt both are 0.
        ServerPlayNetworking.send(player, new TutorialPayload(area(player), points(player),
                complete(player), found(player), hunt == null ? 0 : hunt.found + hunt.dummies.size(),
                hunt == null ? 0 : Math.max(0, hunt.ticksLeft / 20), walls));
    }

    // --- die Verstecker-Suche -------------------------------------------------

    /**
     * Der Spieler wird Sucher, und die gespeicherten Dummys werden fuer ihn
     * aufgestellt.
     */
    private static void startHunt(ServerPlayer player) {
        Clones.clear(player);
        Verstecker.set(player, false);
        Sucher.set(player, true);
        // alte Dummys wegraeumen, ausser denen, die zur laufenden Suche eines anderen gehoeren
        if (player.level() instanceof ServerLevel lvl) {
            // Dummies are the clones with a non-empty dummyName. Those of another player's running
            // hunt are kept; all others are discarded.
            for (CloneEntity old : lvl.getEntities(ChameleonEntities.CLONE,
                    c -> !c.dummyName().isEmpty())) {
                var owner = old.ownerUuid();
                if (owner != null && !owner.equals(player.getUUID()) && HUNTS.containsKey(owner)) continue;
                old.discard();
            }
        }
        Hunt hunt = new Hunt();
        HUNTS.put(player.getUUID(), hunt);
        for (var entry : GameData.TUTORIAL_DUMMIES.entrySet()) {
            CloneEntity dummy = new CloneEntity(ChameleonEntities.CLONE, player.level());
            dummy.setupDummy(entry.getKey(), entry.getValue(), player);
            player.level().addFreshEntity(dummy);
            hunt.dummies.add(dummy);
            // The skin data goes only to the hunter.
            ServerPlayNetworking.send(player, new DummySkinPayload(entry.getKey(),
                    entry.getValue().width, entry.getValue().height, entry.getValue().skin));
        }
        // With no dummies this plays nothing, and tickHunts skips the hunt from then on.
        whistleAll(hunt, player); // das erste Pfeifen gleich zum Start
        if (hunt.dummies.isEmpty()) {
            // nicht still loslaufen: ohne Dummys gibt es nichts zu finden
            player.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a7cKeine Dummys gesetzt - mit /chameleon tutorial verstecker <name> anlegen."));
        }
    }

    /** der Server-Tick: Uhr, Pfeifen und Aufleuchten der laufenden Suchen */
    public static void tickHunts(MinecraftServer server) {
        if (HUNTS.isEmpty()) return;
        for (var entry : HUNTS.entrySet()) {
            // A hunt whose player is offline, or with no dummies left, is skipped and its clock
            // stands still.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Hunt hunt = entry.getValue();
            if (player == null || hunt.dummies.isEmpty()) continue;
            if (hunt.ticksLeft > 0) {
                hunt.ticksLeft--;
                // Decrement first, then whistle on every multiple of 1200: at 4800, 3600, 2400,
                // 1200 and 0, after the first whistle at the start. Reveal follows one tick after
                // 0.
                if (hunt.ticksLeft % WHISTLE_EVERY == 0) whistleAll(hunt, player);
                if (hunt.ticksLeft % 20 == 0) send(player); // die Uhr laeuft mit
                continue;
            }
            // The dummies start glowing only once per hunt.
            if (hunt.revealed) continue;
            hunt.revealed = true;
            for (CloneEntity dummy : hunt.dummies) dummy.setGlowingTag(true);
            player.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a7eDie Zeit ist um - die Verstecker leuchten jetzt."));
        }
    }

    /** jeder noch lebende Dummy pfeift einmal an seinem Ort */
    private static void whistleAll(Hunt hunt, ServerPlayer player) {
        for (CloneEntity dummy : hunt.dummies) {
            if (dummy.isAlive()) {
                soundAt(player, ChameleonSounds.WHISTLE, 1.4F, dummy.getX(), dummy.getY(), dummy.getZ());
            }
        }
    }

    private static void soundAt(ServerPlayer player, SoundEvent event, float volume,
                                double x, double y, double z) {
        player.connection.send(new ClientboundSoundPacket(Holder.direct(event), SoundSource.PLAYERS, x, y, z, volume,
                1f, player.getRandom().nextLong()));
    }

    /** ein Schuss hat einen Dummy getroffen */
    public static void dummyHit(ServerPlayer shooter, CloneEntity dummy) {
        Hunt hunt = HUNTS.get(shooter.getUUID());
        // Only the shooter's own hunt, a dummy whose owner id is the shooter's, and a dummy still
        // in the list count. The remove failing on a second hit stops double counting.
        if (hunt == null || dummy.ownerId() != shooter.getId() || !hunt.dummies.remove(dummy)) return;
        dummy.discard();
        hunt.found++;
        // With 2 found and 3 left, the message reads 2/5.
        int total = hunt.found + hunt.dummies.size();
        beep(shooter);
        shooter.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a7f" + hunt.found + "/" + total + " gefunden"));
        if (hunt.dummies.isEmpty()) {
            // This finishes section 5; the player still has to cross wall 6 to end the tutorial.
            POINTS.put(shooter.getUUID(), TutorialSteps.count(area(shooter))); // alle gefunden: Abschnitt geschafft
            success(shooter);
        }
        send(shooter);
    }

    private static int found(ServerPlayer player) {
        Hunt hunt = HUNTS.get(player.getUUID());
        return hunt == null ? 0 : hunt.found;
    }

    private static void finish(ServerPlayer player) {
        clear(player);
        award(player);
        player.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a7aGeschafft - viel Spa\u00df beim Verstecken!"));
        GameLoop.toLobbyFromTutorial(player);
    }

    /** Tutorial abbrechen und zurueck in die Lobby */
    public static void skip(ServerPlayer player) {
        if (!AREA.containsKey(player.getUUID())) return;
        clear(player);
        player.sendSystemMessage(Component.literal("\u00a78[\u00a7c\u00a7lTutorial\u00a7r\u00a78]\u00a7r \u00a77Tutorial \u00fcbersprungen."));
        GameLoop.toLobbyFromTutorial(player);
    }

    private static void clear(ServerPlayer player) {
        UUID id = player.getUUID();
        Hunt hunt = HUNTS.remove(id);
        if (hunt != null) for (CloneEntity dummy : hunt.dummies) dummy.discard();
        AREA.remove(id);
        POINTS.remove(id);
        // Unlike onDisconnect, the saved progress goes too.
        GameData.TUTORIAL_PROGRESS.remove(id); // fertig ist fertig: das naechste Mal von vorn
        GameData.save(player.level().getServer());
        // die Anzeige beim Client zuruecksetzen
        ServerPlayNetworking.send(player, new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
    }

    private static void award(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server or the advancement there is no award and no sound, but finish still
        // sends its message and returns to the lobby.
        if (server == null) return;
        AdvancementHolder holder =
                server.getAdvancements().get(KenChameleon.id("tutorial"));
        if (holder == null) return;
        // This name has to match the criterion in the tutorial advancement.
        player.getAdvancements().award(holder, "abgeschlossen");
        sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.5f);
    }

    /**
     * Sitzung und Suche aufraeumen; der gespeicherte Fortschritt bleibt.
     */
    public static void onDisconnect(ServerPlayer player) {
        // TUTORIAL_PROGRESS stays, so the next set with on resumes at the saved section.
        AREA.remove(player.getUUID());
        POINTS.remove(player.getUUID());
        Hunt hunt = HUNTS.remove(player.getUUID());
        if (hunt != null) for (CloneEntity dummy : hunt.dummies) dummy.discard();
    }
}
