/*
 * Configures two worlds in the same JVM, each with values built from its number, then starts the
 * first world's server again and reads the static GameData fields. The second world was configured
 * last, so those fields held its values. The asserts show that loading the first world replaced
 * every one of them with world 1's values and carried nothing over from world 2. The last step
 * checks that a runner's saved tutorial progress also comes back as the section he is sent when he
 * joins.
 */
package ken.chameleon.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.Start;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ken.chameleon.TestGame;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.TutorialCrossPayload;
import ken.chameleon.network.TutorialPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** chameleon_game.json: what an admin sets in one world is there again when that world's server starts anew. */
class GameDataTest {
    /**
     * Static so that both worlds and the restart share one directory; the second world lies in a
     * subfolder of it.
     */
    @TempDir
    static Path dir;

    /**
     * Sends a raw panel action with all six numbers and the text, then ticks once so the server
     * applies it before the next step.
     */
    private static void action(Start host, ServerPlayer p, int action, int a, int b, int c, int d, int e, int f, String s) {
        host.send(p, new GameActionPayload(action, a, b, c, d, e, f, s, ""));
        host.tick();
    }

    /** Sets every saved setting the way an admin and a tutorial runner do, with values that differ per n. */
    private static void configure(Start host, int n) {
        String v = "_" + n;
        ServerPlayer admin = host.join("Admin", true);
        action(host, admin, 8, 0, 0, 0, 0, 0, 0, "");
        // Every point-based setting is taken from this spot, so for n 1 the map spawn, lobby,
        // tutorial spawn and dummy all read x 10.5 after the restart.
        admin.teleportTo(10 * n + 0.5, 64, 0.5);
        // For n 1 the map timer is 1000, and setwall's first number is 1. The asserts then find
        // TUTORIAL[0] set and TUTORIAL[1] empty, so wall n is stored at index n - 1.
        for (String cmd : List.of("map create wald" + v, "map spawnpoint wald" + v, "map name wald" + v + " Wald " + n,
                "map by wald" + v + " Autor " + n, "map timer wald" + v + " " + 1000 * n, "map lobby set", "tutorial spawnpoint",
                "tutorial setwall " + n + " 0 64 0 2 66 0", "lobby create serie" + v)) host.command(admin, "/chameleon " + cmd);
        // The saved dummy's skin must equal skin(1, 1, 1), so this skin is the one the dummy
        // created next carries.
        host.send(admin, new SkinPayload(0, 1, 1, TestGame.skin(1, 1, (byte) n)));
        host.tick();
        host.command(admin, "/chameleon tutorial verstecker dummy" + v);
        // After the restart these numbers come back as sucherCount 1, hideTimeSec 60, seekTimeSec
        // 120, dayTimeIdx 1, weatherIdx 1, autoWhistleSec 30 and mapName wald_1.
        action(host, admin, 1, n, 60 * n, 120 * n, n, n, 30 * n, "wald" + v);
        // one round in the series: it counts the round and writes the admin's points into the standings
        action(host, admin, 2, 0, 0, 0, 0, 0, 0, "");
        action(host, admin, 3, 0, 0, 0, 0, 0, 0, "");
        host.tick(100);
        action(host, admin, 9, 0, 0, 0, 0, 0, 0, "");
        host.tick(200);
        action(host, admin, 9, 0, 0, 0, 0, 0, 0, "");
        host.tick(100);
        action(host, admin, 6, 0, 0, 0, 0, 0, 0, "");

        ServerPlayer schueler = host.join("Schueler" + v, false);
        // Crosses walls 1 to n, so world 1's runner ends with progress 1.
        for (int wall = 1; wall <= n; wall++) host.send(schueler, new TutorialCrossPayload(wall));
        host.tick();
    }

    @Test
    void everySavedSettingSurvivesARestartOfItsWorld() {
        configure(Start.start(dir), 1);
        configure(Start.start(dir.resolve("andere_welt")), 2);

        Start again = Start.start(dir);
        assertEquals(List.of("wald_1"), List.copyOf(GameData.MAPS.keySet()));
        assertEquals(10.5, GameData.MAPS.get("wald_1").get(0).x);
        assertEquals(Map.of("wald_1", "Wald 1"), GameData.DISPLAY);
        assertEquals(Map.of("wald_1", "Autor 1"), GameData.AUTHORS);
        assertEquals(Map.of("wald_1", 1000), GameData.MAP_TIMES);
        assertEquals(10.5, GameData.lobby.x);
        assertEquals(10.5, GameData.tutorialSpawn.x);
        assertNotNull(GameData.TUTORIAL[0]);
        assertNull(GameData.TUTORIAL[1]);
        assertEquals(Set.of("dummy_1"), GameData.TUTORIAL_DUMMIES.keySet());
        assertArrayEquals(TestGame.skin(1, 1, (byte) 1), GameData.TUTORIAL_DUMMIES.get("dummy_1").skin);
        assertEquals(10.5, GameData.TUTORIAL_DUMMIES.get("dummy_1").point.x);
        assertEquals(List.of(1, 60, 120, 1, 1, 30, "wald_1"), List.of(GameData.sucherCount, GameData.hideTimeSec,
                GameData.seekTimeSec, GameData.dayTimeIdx, GameData.weatherIdx, GameData.autoWhistleSec, GameData.mapName));
        assertEquals("serie_1", GameData.activeLobby);
        assertEquals(Map.of("serie_1", 1), GameData.LOBBY_ROUNDS);
        assertEquals(Set.of("serie_1"), GameData.LOBBIES.keySet());
        assertEquals(List.of("Admin"), GameData.LOBBIES.get("serie_1").values().stream().map(s -> s.name).toList());
        assertEquals(Set.of(PlayerList.offlineId("Admin"), PlayerList.offlineId("Schueler_1")), GameData.KNOWN);
        assertEquals(Map.of(PlayerList.offlineId("Schueler_1"), 1), GameData.TUTORIAL_PROGRESS);

        // the tutorial runner comes back to the section he had reached in this world (the admin is the client's player)
        again.join("Admin", true);
        ServerPlayer schueler = again.join("Schueler_1", false);
        assertEquals(1, again.received(schueler, TutorialPayload.class).getLast().area());
    }
}
