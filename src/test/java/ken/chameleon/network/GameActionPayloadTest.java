/*
 * Drives the game panel end to end: an op and two non-op lobby players send GameActionPayloads,
 * the server ticks, and the test reads the payloads, titles and chat each client got. As the tests
 * use them, action 0 opens the panel, 1 stores settings, 2 starts, 3 readies up, 4 and 5 pause and
 * resume, 6 stops, 7 sets a role, 8 resets a position, 9 skips ahead and 10 adds time. Players,
 * maps, settings and the loop phase are static and shared, so each test sets what it needs and
 * ends by stopping back to IDLE.
 */
package ken.chameleon.network;

import static ken.chameleon.TestGame.inLobby;
import static ken.chameleon.TestGame.last;
import static ken.chameleon.TestGame.said;
import static ken.chameleon.TestGame.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.game.DeathMode;
import ken.chameleon.game.GameData;
import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The game panel: GameActionPayload as the admin's and the players' clients send it. */
class GameActionPayloadTest extends GameFixture {
    /** Ola is op; Pit and Una are not. All three stand in the lobby. */
    static ServerPlayer ola, pit, una;

    /** Map "hof" has its spawn at 30.5/64/0.5 and the default time 9000; the lobby point is at -30.5/64/0.5. */
    @BeforeAll
    static void boot() {
        // Zuschauer only joins; the panel tests act through the three lobby players.
        host.join("Zuschauer", false);
        ola = inLobby(host, "Ola", true);
        pit = inLobby(host, "Pit", false);
        una = inLobby(host, "Una", false);
        // Two maps: hof gets a spawnpoint below and leer never does, which the third test's start
        // check relies on.
        host.command(ola, "/chameleon map create hof");
        host.command(ola, "/chameleon map create leer");
        host.command(ola, "/chameleon map timer hof 9000");
        // Ola is moved first because the spawnpoint and lobby commands take the position she
        // stands at.
        ola.teleportTo(30.5, 64, 0.5);
        host.command(ola, "/chameleon map spawnpoint hof");
        ola.teleportTo(-30.5, 64, 0.5);
        host.command(ola, "/chameleon map lobby set");
    }

    /** Each test reads only what was sent during it. */
    @BeforeEach
    void forget() {
        for (ServerPlayer p : List.of(ola, pit, una)) host.packets(p).clear();
    }

    /**
     * Fills only the action, the first number and the text; the settings numbers stay zero and the
     * forced-roles text empty.
     */
    private static void act(ServerPlayer p, int action, int a, String s) {
        host.send(p, new GameActionPayload(action, a, 0, 0, 0, 0, 0, s, ""));
    }

    /**
     * Always sent as Ola, then one tick so the next step sees the stored values.
     */
    private static void settings(int sucher, int hide, int seek, int day, int weather, int whistle, String map, String forced) {
        host.send(ola, new GameActionPayload(1, sucher, hide, seek, day, weather, whistle, map, forced));
        host.tick();
    }

    private static <T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> int count(ServerPlayer p, Class<T> type) {
        return host.received(p, type).size();
    }

    /**
     * Joins main line, subtitle and hold time in tenths with '|', so a pause title with no
     * subtitle held 300 tenths reads "§ePAUSE||300".
     */
    private static String title(ServerPlayer p) {
        GameMessagePayload m = host.received(p, GameMessagePayload.class).getLast();
        return m.main() + "|" + m.sub() + "|" + m.holdTenths();
    }

    /** All three ready up: the round begins in HIDE. */
    private static void begin() {
        // Start moves the loop to READY; ready-ups only count there, as the third test shows.
        act(ola, 2, 0, "");
        host.tick();
        for (ServerPlayer p : List.of(ola, pit, una)) act(p, 3, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
    }

    @Test
    void outsideARoundThePanelShowsTheMenuTakesTheSettingsStartsAndReadiesUp() throws Exception {
        // Pit is not op, so outside READY he gets neither menu nor ready view, while Ola's menu
        // lists maps as name, tab, name lines.
        act(pit, 0, 0, "");
        act(ola, 0, 0, "");
        host.tick();
        assertEquals(0, count(pit, GameMenuPayload.class) + count(pit, GameReadyPayload.class));
        assertEquals("hof\thof\nleer\tleer", host.received(ola, GameMenuPayload.class).getLast().maps());

        // Values below the minimums are raised; only valid "name=code" lines become forced roles.
        settings(0, 5, 3, 4, 1, -5, "hof", "Pit=1\nkaputt\nUna=x");
        act(ola, 0, 0, "");
        host.tick();
        GameMenuPayload menu = host.received(ola, GameMenuPayload.class).getLast();
        // Worked check: 0 seekers becomes 1, hide 5 and seek 3 become 10, whistle -5 becomes 0,
        // and day 4 and weather 1 pass unchanged.
        assertEquals(List.of(1, 10, 10, 4, 1, 0, "hof"), List.of(menu.sucherCount(), menu.hideTimeSec(), menu.seekTimeSec(),
                menu.dayTimeIdx(), menu.weatherIdx(), menu.autoWhistleSec(), menu.mapName()));
        // The raised hide time, not the sent 5, is what lands in the world's game file.
        assertTrue(Files.readString(dir.resolve("world/chameleon_game.json")).contains("\"hideTimeSec\": 10"));

        act(ola, 2, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.READY, GameLoop.phase());
        act(pit, 0, 0, "");
        host.tick();
        // Once in READY, Pit's panel request gets the ready view: open, his forced code 1, three
        // players.
        GameReadyPayload view = host.received(pit, GameReadyPayload.class).getLast();
        assertEquals(List.of(true, 1, 3), List.of(view.open(), view.forced(), view.total()));
        // "kaputt" has no '=' and "Una=x" no numeric code, so only Pit=1 survived and Una reads
        // -1.
        assertEquals(-1, host.received(una, GameReadyPayload.class).getLast().forced());

        for (ServerPlayer p : List.of(ola, pit, una)) act(p, 3, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        assertTrue(Sucher.is(pit) && Verstecker.is(una));
        long time = host.server.overworld().getDayTime();
        // hof's timer 9000 sets the day time at start; a few ticks may pass, hence the bound below
        // 9010, and weather index 1 gives rain without thunder.
        assertTrue(time >= 9000 && time < 9010 && host.server.overworld().isRaining() && !host.server.overworld().isThundering(), "" + time);
        act(ola, 6, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
    }

    @Test
    void inARoundThePanelPausesExtendsSkipsChangesRolesResetsAndStops() {
        settings(1, 10, 60, 0, 0, 0, "hof", "Pit=1");
        begin();
        act(ola, 0, 0, "");
        host.tick();
        GameRoundPayload menu = host.received(ola, GameRoundPayload.class).getLast();
        assertTrue(menu.open() && !menu.paused());
        // Players are listed as name:code lines, with Pit at 1 from the forced role and the others
        // at 0.
        assertTrue(menu.players().contains("Ola:0\nPit:1\nUna:0"), menu.players());

        // The first 4 pauses; a second 4 while paused sends nothing new, and only 5 resumes.
        act(ola, 4, 0, "");
        host.tick();
        assertTrue(host.received(una, GameRoundPayload.class).getLast().paused());
        assertEquals("§ePAUSE||300", title(una));
        int pauses = count(una, GameRoundPayload.class);
        act(ola, 4, 0, "");
        host.tick(400); // would end HIDE and its transition if not paused
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        // No round payload went out for the repeated pause or during the paused ticks.
        assertEquals(pauses, count(una, GameRoundPayload.class));
        act(ola, 5, 0, "");
        host.tick();
        assertFalse(host.received(una, GameRoundPayload.class).getLast().paused());
        assertEquals("§aWEITER GEHT'S||15", title(una));

        act(ola, 10, 30, "");
        host.tick();
        assertEquals("§a+30 SEKUNDEN|Mehr Zeit zum Verstecken|25", title(una));
        // Ten seconds of hiding plus 30 gives 40.
        assertEquals(40, GameData.hideTimeSec);
        // Action 9 cuts the running phase to five seconds; the loop then reaches SEEK within 200
        // ticks.
        act(ola, 9, 0, "");
        host.tick();
        assertEquals("§eDIE SUCHER KOMMEN GLEICH!|Noch 5 Sekunden|25", title(una));
        until(host, () -> GameLoop.phase() == GameLoop.Phase.SEEK, 200);

        // A hider who resets goes back to the map spawn, and the ops are told.
        una.moveFromClient(50.5, 64, 9.5, 0, 0, true);
        act(una, 8, 0, "");
        host.tick();
        // Only X and Z are checked: 30.5 and 0.5 are hof's spawn, and only ops are told of the
        // reset.
        assertEquals(List.of(30.5, 0.5), List.of(una.getX(), una.getZ()));
        assertEquals("§8[Chameleon] Una hat sich zum Map-Spawn zurückgesetzt.", last(ola));
        assertFalse(said(pit, "zurückgesetzt"));

        // Role codes as used here: 1 seeker, 0 hider, 2 death mode, which also makes Una
        // invisible.
        act(ola, 7, 1, "Una");
        host.tick();
        assertTrue(Sucher.is(una) && !Verstecker.is(una));
        assertTrue(host.received(ola, GameRoundPayload.class).getLast().players().contains("Una:1"));
        act(ola, 7, 0, "Una");
        host.tick();
        assertTrue(Verstecker.is(una) && !Sucher.is(una));
        act(ola, 7, 2, "Una");
        host.tick();
        assertTrue(DeathMode.is(una) && una.hasEffect(MobEffects.INVISIBILITY));

        // In SEEK the same skip announces the end of the round instead.
        act(ola, 9, 0, "");
        host.tick();
        assertEquals("§eGLEICH IST SCHLUSS!|Noch 5 Sekunden|25", title(una));
        act(ola, 6, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        assertEquals("§eRUNDE BEENDET|Vom Admin beendet|30", title(una));
        // Stopping puts everyone back in the lobby, clears death mode and roles, and places Una on
        // the lobby point's -30.5.
        assertTrue(Lobby.is(una) && !DeathMode.is(una) && !Sucher.is(pit));
        assertEquals(-30.5, una.getX());

        // Outside a round the reset goes to the lobby point.
        una.moveFromClient(-35.5, 64, 0.5, 0, 0, true);
        act(una, 8, 0, "");
        host.tick();
        assertEquals(-30.5, una.getX());
        assertEquals("§8[Chameleon] Una hat sich zum Lobby-Punkt zurückgesetzt.", last(ola));
    }

    @Test
    void theAdminOnlyActionsIgnoreOtherPlayersAndTheStartSaysWhyItCannotBegin() {
        settings(1, 10, 60, 0, 0, 0, "hof", "");
        // Pit tries settings with map leer, start, pause, stop, skip and extend by 5; the phase
        // and the map show none took effect.
        for (int action : new int[] {1, 2, 4, 6, 9, 10}) act(pit, action, 5, "leer");
        host.tick();
        assertEquals(List.of(GameLoop.Phase.IDLE, "hof"), List.of(GameLoop.phase(), GameData.mapName));

        // Three seekers need more players than the three counted online, so the start refuses and
        // names the count.
        settings(3, 10, 60, 0, 0, 0, "hof", "");
        act(ola, 2, 0, "");
        host.tick();
        assertEquals("§c[Chameleon] Zu wenige Spieler für 3 Sucher (3 online).", last(ola));
        // leer has no spawnpoint, so a start with it is refused and the loop stays IDLE.
        settings(1, 10, 60, 0, 0, 0, "leer", "");
        act(ola, 2, 0, "");
        host.tick();
        assertEquals("§c[Chameleon] Keine Map mit Spawnpunkten - /chameleon map create <name> + /chameleon map spawnpoint <name>.", last(ola));
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());

        // Nothing to pause, extend or skip yet; a ready outside READY counts for nothing.
        int titles = count(una, GameMessagePayload.class);
        // Without a round these send Una no title, and her ready is not counted.
        for (int action : new int[] {4, 9, 10}) act(ola, action, 5, "");
        act(una, 3, 0, "");
        host.tick();
        assertEquals(titles, count(una, GameMessagePayload.class));

        settings(1, 10, 60, 0, 0, 0, "hof", "Pit=1");
        begin();
        // A second start, Pit's pause and role change, a role for an unknown name and extensions
        // by 0 and -5 are all refused; Ola's last chat line is the running-round refusal.
        act(ola, 2, 0, "");
        act(pit, 4, 0, "");
        act(pit, 7, 1, "Una");
        act(ola, 7, 1, "Niemand");
        act(ola, 10, 0, "");
        act(ola, 10, -5, "");
        // Pit's action 11 brings him neither death mode nor a death photo.
        act(pit, 11, 0, "");
        host.tick();
        assertEquals("§c[Chameleon] Es läuft bereits eine Runde.", last(ola));
        assertTrue(!GameLoop.isPaused() && Verstecker.is(una) && GameData.hideTimeSec == 10);
        assertFalse(DeathMode.is(pit) || host.received(pit, DeathPhotoPayload.class).size() > 0);
        // Pit cannot stop the round; Ola's stop right after does.
        act(pit, 6, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        act(ola, 6, 0, "");
        host.tick();
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
    }
}
