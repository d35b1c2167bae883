/*
 * Drives the /chameleon command tree through the test host, both as players and from the server
 * console, and checks the exact replies together with the state left in GameData, GameLoop and the
 * role classes. A bystander joins once before all tests, and every other player leaves after each
 * test, so players and rounds stay local to one test. Two helpers run a command and read back
 * either the player's last message or only the console lines written since the call. The tests
 * cover permissions and suggestions, game start/stop/status, map editing and reload from the saved
 * JSON file, tutorial setup, point-series lobbies and role assignment.
 */
package ken.chameleon.command;

import static ken.chameleon.TestGame.inLobby;
import static ken.chameleon.TestGame.last;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import ken.chameleon.GameFixture;
import ken.chameleon.TestGame;
import ken.chameleon.game.DeathMode;
import ken.chameleon.game.GameData;
import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Tutorial;
import ken.chameleon.game.Verstecker;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameMenuPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.GameReadyPayload;
import ken.chameleon.network.MapImagePayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ScreenshotRequestPayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.TutorialCrossPayload;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /chameleon tree that KenChameleon.onInitialize registers, typed as a player types it. */
class ChameleonCommandTest extends GameFixture {
    /** A bystander is the client's own player, so that the tests' players keep what they are sent. */
    @BeforeAll
    static void boot() {
        // Joined once for the whole class without op. It is never removed because leave() skips
        // host.self, and the role test later gives it the tutorial role from the console.
        host.join("Zuschauer", false);
    }

    /** The test's players leave, so that the next test's round counts only its own. */
    @AfterEach
    void leave() {
        // Every player but host.self is removed after each test, including ops the test joined.
        for (ServerPlayer p : host.server.getPlayerList().getPlayers()) if (p != host.self) host.leave(p);
    }

    /** Types a command and returns the last line the player was then told. */
    private static String reply(ServerPlayer p, String command) {
        host.command(p, command);
        // Only the final line is returned, so a command that sends several lines is judged by its
        // last one.
        return last(p);
    }

    /** Runs a command from the server console and returns what the console was told. */
    private static List<String> console(String command) {
        // The message count is taken before the run, so only lines added by this command are
        // returned; an empty list means the console was told nothing.
        int from = host.server.consoleMessages.size();
        // Runs with the server's own source, which has no player entity, as callers pass the
        // command without a leading slash.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), command);
        // toList copies the subList view, so console output written later does not change the
        // returned list.
        return host.server.consoleMessages.subList(from, host.server.consoleMessages.size()).stream().map(Component::getString).toList();
    }

    @Test
    void anOpCreatesAMapOnceAndAPlayerWithoutGamemasterCannotRunTheCommand() {
        ServerPlayer admin = host.join("Admin", true);
        ServerPlayer guest = host.join("Gast", false);

        // Creating the same map again gives a different reply and adds no second map.
        assertEquals("[Chameleon] Map 'wald' erstellt - Spawnpunkte mit /chameleon map spawnpoint wald", reply(admin, "/chameleon map create wald"));
        assertEquals("[Chameleon] Map 'wald' existiert schon.", reply(admin, "/chameleon map create wald"));
        var dispatcher = host.server.getCommands().getDispatcher();
        // Map-name suggestions reach the op, but the guest gets an empty list because the node is
        // not usable for him.
        assertTrue(dispatcher.getCompletionSuggestions(dispatcher.parse("chameleon map delete wa", admin.createCommandSourceStack()))
                .join().getList().contains("wald"));
        assertEquals(List.of(), dispatcher.getCompletionSuggestions(dispatcher.parse("chameleon map delete wa", guest.createCommandSourceStack()))
                .join().getList());

        // For the guest the command fails at parsing with vanilla's unknown-command text, and no
        // map named 'berg' appears.
        host.command(guest, "/chameleon map create berg");
        assertFalse(GameData.MAPS.containsKey("berg"));
        assertTrue(last(guest).contains("Unknown or incomplete command"), last(guest));
    }

    @Test
    void gameStartShowsTheAdminMenuStopEndsWhatRunsAndStatusTellsThePhase() {
        ServerPlayer admin = inLobby(host, "Spielleiter", true);
        ServerPlayer mate = inLobby(host, "Mitspieler", false);
        TestGame.map(host, admin, "halle");
        // This menu action stores 'halle' with 60 and 120 seconds, the settings that the start
        // menu later reports back.
        host.send(admin, new GameActionPayload(1, 1, 60, 120, 0, 0, 0, "halle", ""));
        host.tick();

        // Start only opens the admin menu with the current settings. The phase stays IDLE, and
        // from the console it prints nothing.
        host.command(admin, "/chameleon game start");
        GameMenuPayload menu = host.received(admin, GameMenuPayload.class).getLast();
        assertEquals(List.of("halle", 60, 120), List.of(menu.mapName(), menu.hideTimeSec(), menu.seekTimeSec()));
        assertTrue(menu.maps().contains("halle\thalle") && menu.players().contains("Mitspieler"), menu.toString());
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        assertEquals(List.of(), console("chameleon game start"));
        host.command(admin, "/chameleon game status");
        assertTrue(last(admin).startsWith("[Chameleon] Phase: IDLE, Map: halle, Lobby: Casual (Punkte nur pro Runde), Maps: ["), last(admin));
        assertTrue(console("chameleon game status").get(0).startsWith("[Chameleon] Phase: IDLE, Map: halle"));

        // After the admin's action 2, status reports the READY phase.
        host.send(admin, GameActionPayload.simple(2));
        host.tick();
        host.command(admin, "/chameleon game status");
        assertTrue(last(admin).startsWith("[Chameleon] Phase: READY, Map: halle"), last(admin));
        // Stop returns to IDLE, closes the mate's ready screen with a total of 0 and tells him the
        // round was aborted.
        host.command(admin, "/chameleon game stop");
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        GameReadyPayload close = host.received(mate, GameReadyPayload.class).getLast();
        assertEquals(List.of(false, 0), List.of(close.open(), close.total()));
        GameMessagePayload end = host.received(mate, GameMessagePayload.class).getLast();
        assertEquals(List.of("§eRUNDE BEENDET", "Runde vom Admin abgebrochen."), List.of(end.main(), end.sub()));
        int messages = host.received(mate, GameMessagePayload.class).size();
        // A second stop while IDLE sends the mate no further message.
        host.command(admin, "/chameleon game stop");
        assertEquals(messages, host.received(mate, GameMessagePayload.class).size());

        // Stopped in a running round, everyone goes back to the lobby.
        host.send(admin, GameActionPayload.simple(2));
        host.send(admin, GameActionPayload.simple(3));
        host.send(mate, GameActionPayload.simple(3));
        host.tick();
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        assertTrue(Sucher.is(admin) != Sucher.is(mate) && Verstecker.is(admin) != Verstecker.is(mate));
        host.command(admin, "/chameleon game stop");
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        for (ServerPlayer p : List.of(admin, mate)) assertTrue(Lobby.is(p) && !Sucher.is(p) && !Verstecker.is(p), p.getScoreboardName());
    }

    @Test
    void mapCommandsEditSaveAndReloadTheMapsAndNameAnUnknownMap() throws Exception {
        ServerPlayer admin = inLobby(host, "Kartenbauer", true);
        // Every map is deleted first so the reload later sees only maps made here. The key set is
        // copied because each delete changes GameData.MAPS while the loop runs.
        for (String m : List.copyOf(GameData.MAPS.keySet())) host.command(admin, "/chameleon map delete " + m);
        // With no maps the selected name is empty. The first created map becomes selected, and the
        // second does not replace it.
        assertEquals("", GameData.mapName);
        host.command(admin, "/chameleon map create wald");
        host.command(admin, "/chameleon map create berg");
        assertEquals("wald", GameData.mapName);

        // The position and rotation set here (yaw 90, pitch 10) are what the spawn point stores,
        // as checked after the reload.
        admin.teleportTo(host.server.overworld(), 10.5, 64, -3.5, Set.of(), 90, 10, true);
        assertEquals("[Chameleon] Spawnpunkt für Map 'wald' gesetzt.", reply(admin, "/chameleon map spawnpoint wald"));
        // A second spawnpoint for the same map overwrites instead of adding, so 'wald' ends with
        // exactly one point.
        assertEquals("[Chameleon] Spawnpunkt für Map 'wald' überschrieben.", reply(admin, "/chameleon map spawnpoint wald"));
        assertEquals("[Chameleon] Map 'wald' heißt in den Menüs jetzt: Dunkler Wald", reply(admin, "/chameleon map name wald Dunkler Wald"));
        // The author text is typed with extra spaces around it, and the reply shows it without
        // them.
        assertEquals("[Chameleon] Map 'wald' ist jetzt von: Ken und Lea", reply(admin, "/chameleon map by wald  Ken und Lea "));
        assertEquals("[Chameleon] Standard-Zeit für 'wald' ist jetzt 18000 — im Start-Menü über die Tageszeit 'Standard' nutzbar.",
                reply(admin, "/chameleon map timer wald 18000"));
        // The screenshot command sends the admin's client a request naming the map.
        assertEquals("[Chameleon] Bild für 'wald' wird aufgenommen …", reply(admin, "/chameleon map screenshot wald"));
        assertEquals("wald", host.received(admin, ScreenshotRequestPayload.class).getLast().map());
        assertEquals("[Chameleon] Lobby gesetzt.", reply(admin, "/chameleon map lobby set"));

        // All of it was saved: map reload reads it back, also after the file was edited by hand.
        Path file = dir.resolve("world/chameleon_game.json");
        // The key "berg" is renamed to "see" directly in the saved file, so the reload must read
        // the file and not memory.
        Files.writeString(file, Files.readString(file).replace("\"berg\"", "\"see\""));
        assertEquals("[Chameleon] Neu geladen - 2 Map(s): wald, see", reply(admin, "/chameleon map reload"));
        GameData.Point spawn = GameData.MAPS.get("wald").get(0);
        assertEquals(List.of(1, "minecraft:overworld", 10.5, 64.0, -3.5, 90f, 10f),
                List.of(GameData.MAPS.get("wald").size(), spawn.dim, spawn.x, spawn.y, spawn.z, spawn.yaw, spawn.pitch));
        assertEquals(List.of("Dunkler Wald", "Ken und Lea", 18000, 10.5), List.of(GameData.display("wald"),
                GameData.AUTHORS.get("wald"), GameData.MAP_TIMES.get("wald"), GameData.lobby.x));

        // Setting the display name equal to the map id removes the display entry instead of
        // storing it.
        host.command(admin, "/chameleon map name wald wald");
        assertFalse(GameData.DISPLAY.containsKey("wald"));
        // Deleting the selected map moves the selection to the remaining 'see', drops the author
        // entry and sends the admin a zero-length image for 'wald'.
        assertEquals("[Chameleon] Map 'wald' gelöscht.", reply(admin, "/chameleon map delete wald"));
        assertEquals(List.of("see"), List.copyOf(GameData.MAPS.keySet()));
        assertEquals("see", GameData.mapName);
        assertFalse(GameData.AUTHORS.containsKey("wald"));
        MapImagePayload gone = host.received(admin, MapImagePayload.class).getLast();
        assertEquals(List.of("wald", 0), List.of(gone.map(), gone.data().length));

        // Spawnpoint and by name the create command in their error, while the other map commands
        // give the short message. None of them adds the unknown map or a time for it.
        assertEquals("[Chameleon] Map 'nix' gibt es nicht - erst /chameleon map create nix", reply(admin, "/chameleon map spawnpoint nix"));
        assertEquals("[Chameleon] Map 'nix' gibt es nicht - erst /chameleon map create nix", reply(admin, "/chameleon map by nix Ken"));
        for (String cmd : List.of("name nix X", "delete nix", "timer nix 100", "screenshot nix")) {
            assertEquals("[Chameleon] Map 'nix' gibt es nicht.", reply(admin, "/chameleon map " + cmd), cmd);
        }
        assertFalse(GameData.MAPS.containsKey("nix") || GameData.MAP_TIMES.containsKey("nix"));

        // From the console: what needs a player's position or client does nothing or says so.
        assertEquals(List.of(), console("chameleon map spawnpoint see"));
        assertEquals(List.of(), console("chameleon map lobby set"));
        // The console attempt leaves 'see' without spawn points, while the author command needs
        // neither a position nor a client and works.
        assertTrue(GameData.MAPS.get("see").isEmpty());
        assertEquals(List.of("[Chameleon] Nur von einem Spieler aus."), console("chameleon map screenshot see"));
        assertEquals(List.of("[Chameleon] Map 'see' ist jetzt von: Konsole"), console("chameleon map by see Konsole"));
    }

    @Test
    void tutorialCommandsSetTheStartTheDummiesAndTheWallsAndOpenTheNextWall() {
        ServerPlayer admin = host.join("Lehrer", true);
        // A freshly joined op starts with the tutorial role.
        assertTrue(Tutorial.is(admin));
        admin.teleportTo(3.5, 64, 7);
        // The reply echoes the player's position as the stored tutorial start.
        assertEquals("[Chameleon] Tutorial-Start gesetzt: 3.5/64.0/7.0", reply(admin, "/chameleon tutorial spawnpoint"));
        assertEquals(List.of(3.5, 7.0), List.of(GameData.tutorialSpawn.x, GameData.tutorialSpawn.z));

        // Saving a dummy needs a synced skin, so before any SkinPayload the command refuses.
        assertEquals("[Chameleon] Keine Bemalung gefunden - erst als Verstecker anmalen.", reply(admin, "/chameleon tutorial verstecker hans"));
        // 8 bytes are 2×1 pixels of 4 bytes each, deflated as the skin payload carries them.
        byte[] skin = TestGame.deflate(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}); // a painted 2x1 skin
        host.send(admin, new SkinPayload(0, 2, 1, skin));
        host.send(admin, new PosePayload(0, "HOCKEN"));
        host.tick();
        // The first run after the sync saves 'hans'. Running it again replaces the same entry, so
        // the count stays 1.
        host.command(admin, "/chameleon tutorial verstecker hans");
        assertEquals("[Chameleon] Tutorial-Verstecker 'hans' gespeichert (1 insgesamt).", reply(admin, "/chameleon tutorial verstecker hans"));
        GameData.Dummy hans = GameData.TUTORIAL_DUMMIES.get("hans");
        // The dummy keeps the synced pose, the skin's size and the player's x position.
        assertEquals(List.of("HOCKEN", 2, 1, 3.5), List.of(hans.pose, hans.width, hans.height, hans.point.x));
        assertArrayEquals(skin, hans.skin);

        // From position 3.5/64/7, the corners 5 64 0 and ~ ~2 3 become blocks 5/64/0 and 3/66/3.
        // Mins give 3/64/0 and maxes plus one give 6/67/4. Wall 2 is stored at index 1, hence maxX
        // 6.0.
        assertEquals("[Chameleon] Tutorial-Wand 2 gesetzt: 3/64/0 bis 6/67/4 §7(noch 5 Wände offen)",
                reply(admin, "/chameleon tutorial setwall 2 5 64 0 ~ ~2 3"));
        assertEquals(6.0, GameData.TUTORIAL[1].maxX);

        // Section 0 has no tasks, so its wall is open; in section 1 next marks its tasks done.
        assertEquals("[Chameleon] Nächste Wand ist schon offen.", reply(admin, "/chameleon tutorial next"));
        // Crossings 1 and 2 bring the admin into area 1 only, since the wall out of area 1 stays
        // closed. After next turns it green, crossing 2 reaches area 2.
        host.send(admin, new TutorialCrossPayload(1));
        host.tick();
        host.send(admin, new TutorialCrossPayload(2));
        host.tick();
        assertEquals(1, Tutorial.area(admin));
        assertEquals("[Chameleon] Nächste Wand ist grün.", reply(admin, "/chameleon tutorial next"));
        host.send(admin, new TutorialCrossPayload(2));
        host.tick();
        assertEquals(2, Tutorial.area(admin));

        // After action 8 the admin is no longer in the tutorial, so next refuses.
        host.send(admin, GameActionPayload.simple(8));
        host.tick();
        assertEquals("[Chameleon] Du bist nicht im Tutorial.", reply(admin, "/chameleon tutorial next"));
        // From the console, spawnpoint and verstecker need a player, and next reports no tutorial
        // because the console has none.
        assertEquals(List.of("[Chameleon] Nur von einem Spieler aus."), console("chameleon tutorial spawnpoint"));
        assertEquals(List.of("[Chameleon] Nur von einem Spieler aus."), console("chameleon tutorial verstecker hans"));
        assertEquals(List.of("[Chameleon] Du bist nicht im Tutorial."), console("chameleon tutorial next"));
    }

    @Test
    void lobbyCommandsCreatePauseResumeAndEndAPointSeries() {
        ServerPlayer admin = inLobby(host, "Wirt", true);
        // Creating a lobby also makes it the active one, as status then shows.
        assertEquals("[Chameleon] Lobby 'abend' erstellt und aktiv - Punkte bleiben ab jetzt über die Runden erhalten.",
                reply(admin, "/chameleon lobby create abend"));
        assertEquals("[Chameleon] Lobby 'abend' existiert schon.", reply(admin, "/chameleon lobby create abend"));
        host.command(admin, "/chameleon game status");
        assertTrue(last(admin).contains(", Lobby: abend, "), last(admin));

        // Pausing keeps the stored points but leaves no lobby active.
        assertEquals("[Chameleon] Lobby 'abend' pausiert - die Punkte bleiben gespeichert.", reply(admin, "/chameleon lobby pause abend"));
        assertNull(GameData.activeLobby);
        // Resuming 'abend' while 'nacht' is active replaces 'nacht'. The count is 0 because no
        // round has scored yet.
        host.command(admin, "/chameleon lobby create nacht");
        assertEquals("[Chameleon] Lobby 'abend' läuft wieder (0 Spieler mit Punktestand) - 'nacht' wurde abgelöst. Die Stände greifen ab der nächsten Runde.",
                reply(admin, "/chameleon lobby resume abend"));
        assertEquals("abend", GameData.activeLobby);
        // Casual mode pauses whichever lobby is active, so none is active afterwards.
        assertEquals("[Chameleon] Casual-Modus - Lobby 'abend' pausiert, Punkte bleiben gespeichert. Punkte zählen jetzt nur pro Runde.",
                reply(admin, "/chameleon lobby casual"));
        assertNull(GameData.activeLobby);

        // Ending the active 'nacht' deletes it and leaves no lobby active, while 'abend' stays
        // stored.
        host.command(admin, "/chameleon lobby resume nacht");
        assertEquals("[Chameleon] Lobby 'nacht' gelöscht - die Punkte sind weg.", reply(admin, "/chameleon lobby end nacht"));
        assertNull(GameData.activeLobby);
        assertEquals(List.of("abend"), List.copyOf(GameData.LOBBIES.keySet()));
        // Pause, resume and end all give the same message for a deleted lobby.
        for (String c : List.of("pause", "resume", "end")) {
            host.command(admin, "/chameleon lobby " + c + " nacht");
            assertEquals("[Chameleon] Lobby 'nacht' gibt es nicht.", last(admin), c);
        }
        // Ends the remaining lobby, so this test leaves no lobby entry of its own behind.
        host.command(admin, "/chameleon lobby end abend");
    }

    @Test
    void playerAddGivesExactlyOneRoleAndPlayerRemoveTakesThemAll() {
        ServerPlayer admin = inLobby(host, "Rollenchef", true);
        ServerPlayer bob = inLobby(host, "Bob", false);
        ServerPlayer eva = inLobby(host, "Eva", false);

        // Each add replaces the previous role. Verstecker also leaves the lobby role and scales
        // the player to Verstecker.SCALE, and sucher sets the scale back to 1.0.
        assertEquals("[Chameleon] Bob → verstecker", reply(admin, "/chameleon player add Bob verstecker"));
        assertTrue(Verstecker.is(bob) && !Lobby.is(bob));
        assertEquals(Verstecker.SCALE, bob.getAttribute(Attributes.SCALE).getBaseValue());
        host.command(admin, "/chameleon player add Bob sucher");
        assertTrue(Sucher.is(bob) && !Verstecker.is(bob));
        assertEquals(1.0, bob.getAttribute(Attributes.SCALE).getBaseValue());
        // Death mode makes the player invisible and sends a DeathPayload marked dead. Switching to
        // tutorial removes the invisibility again.
        host.command(admin, "/chameleon player add Bob death");
        assertTrue(DeathMode.is(bob) && !Sucher.is(bob) && bob.hasEffect(MobEffects.INVISIBILITY));
        assertTrue(host.received(bob, DeathPayload.class).getLast().dead());
        host.command(admin, "/chameleon player add Bob tutorial");
        assertTrue(Tutorial.is(bob) && !DeathMode.is(bob) && !bob.hasEffect(MobEffects.INVISIBILITY));
        // Back in the lobby the player is in adventure mode.
        host.command(admin, "/chameleon player add Bob lobby");
        assertTrue(Lobby.is(bob) && !Tutorial.is(bob));
        assertEquals(GameType.ADVENTURE, bob.gameMode());

        // The @a selector counts every online player, the bystander included, in the reply.
        assertEquals("[Chameleon] " + host.server.getPlayerList().getPlayers().size() + " Spieler → sucher", reply(admin, "/chameleon player add @a sucher"));
        assertTrue(Sucher.is(eva) && Sucher.is(admin) && Sucher.is(bob) && !Lobby.is(bob));
        assertEquals("[Chameleon] Eva ohne Rolle", reply(admin, "/chameleon player remove Eva"));
        assertFalse(Sucher.is(eva));
        // Without a target, remove acts on the sender.
        assertEquals("[Chameleon] Rollenchef ohne Rolle", reply(admin, "/chameleon player remove"));
        assertFalse(Sucher.is(admin));
        assertEquals("[Chameleon] Kein Spieler gefunden.", reply(admin, "/chameleon player add Niemand sucher"));
        // The console cannot be its own target, so remove needs a name there. Add by name works
        // and gives the bystander the tutorial role.
        assertEquals(List.of("[Chameleon] Von der Konsole aus bitte einen Spieler angeben."), console("chameleon player remove"));
        assertEquals(List.of("[Chameleon] Zuschauer → tutorial"), console("chameleon player add Zuschauer tutorial"));
        assertTrue(Tutorial.is(host.self));
    }
}
