/*
 * Walks a new player through the tutorial the way the client does, with a TutorialPointPayload for
 * each task and a TutorialCrossPayload for each wall. The player becomes a Verstecker past wall 1
 * and a Sucher at wall 5, where he hunts the dummy saved in boot. Wall 6 ends the tutorial with
 * the advancement and the lobby. Further tests check that only the next task and the next wall
 * count, that progress is resumed or forgotten on rejoin, and how the hunt's timer runs. The
 * player's state is always read from the latest TutorialPayload.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.said;
import static ken.chameleon.TestGame.sounds;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.GameFixture;
import ken.chameleon.KenChameleon;
import ken.chameleon.TestGame;
import ken.chameleon.network.DummySkinPayload;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.TutorialCrossPayload;
import ken.chameleon.network.TutorialPayload;
import ken.chameleon.network.TutorialPointPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tutorial as a new player walks through it: payloads sent as the client sends them. */
class TutorialTest extends GameFixture {
    static ServerPlayer admin;

    /** The admin (the client's own player) skips his own tutorial, sets start and walls and saves the dummy "bob" at 25.5/64/0.5. */
    @BeforeAll
    static void boot() {
        admin = host.join("Admin", true);
        host.send(admin, GameActionPayload.simple(8));
        // The skin and pose sent here are what the saved dummy "bob" keeps, and they are checked
        // again when the hunt starts.
        host.send(admin, new SkinPayload(0, 2, 2, TestGame.skin(2, 2, (byte) 3)));
        host.send(admin, new PosePayload(0, "SITZEN"));
        host.tick();
        // The tutorial spawnpoint is set here, so new players appear at x 20.5.
        admin.teleportTo(20.5, 64, 0.5);
        host.command(admin, "/chameleon tutorial spawnpoint");
        // Wall n spans x n × 10, y 64 to 66 and z 0 to 4. For example, wall 3 lies at x 30.
        for (int wall = 1; wall <= 6; wall++) host.command(admin, "/chameleon tutorial setwall " + wall + " " + wall * 10 + " 64 0 " + wall * 10 + " 66 4");
        admin.teleportTo(25.5, 64, 0.5);
        host.command(admin, "/chameleon tutorial verstecker bob");
        assertTrue(said(admin, "Tutorial-Verstecker 'bob' gespeichert"));
    }

    private static TutorialPayload state(ServerPlayer p) {
        return host.received(p, TutorialPayload.class).getLast();
    }

    private static void points(ServerPlayer p, int count) {
        // Sends task indices in ascending order from 0, the only order in which they count.
        for (int i = 0; i < count; i++) host.send(p, new TutorialPointPayload(i));
    }

    /** Crosses walls from..to, doing every task of each section first (section 5, the hunt, excepted). */
    private static void walk(ServerPlayer p, int from, int to) {
        for (int wall = from; wall <= to; wall++) {
            // Before crossing wall n, sends all of section n − 1's tasks. For example, crossing
            // wall 1 first sends TutorialSteps.count(0) points.
            points(p, TutorialSteps.count(wall - 1));
            host.send(p, new TutorialCrossPayload(wall));
            host.tick();
        }
    }

    @Test
    void aNewPlayerWalksTheTutorialHuntsTheDummyAndEarnsTheAdvancement() {
        ServerPlayer neu = host.join("Neuling", false);
        assertEquals(0, state(neu).area());
        assertEquals(42, state(neu).walls().size());
        assertEquals(GameType.ADVENTURE, neu.gameMode());
        assertEquals(20.5, neu.getX());
        assertTrue(host.received(neu, GameMessagePayload.class).stream().anyMatch(m -> m.main().contains("TUTORIAL")));

        walk(neu, 1, 1);
        assertTrue(Verstecker.is(neu));
        assertEquals(1, state(neu).area());
        // The first task of section 1 counts, which raises the points to 1 and posts that step's
        // chat line.
        host.send(neu, new TutorialPointPayload(0));
        host.tick();
        assertEquals(1, state(neu).points());
        assertTrue(said(neu, TutorialSteps.get(1, 1).chat()));

        points(neu, 4);
        host.send(neu, new TutorialCrossPayload(2));
        host.tick();
        // Crossing wall 5 starts the hunt. The newcomer becomes a Sucher and receives bob's skin,
        // and one dummy is spawned.
        walk(neu, 3, 5);
        assertEquals(5, state(neu).area());
        assertTrue(Sucher.is(neu));
        assertFalse(Verstecker.is(neu));
        DummySkinPayload skin = host.received(neu, DummySkinPayload.class).get(0);
        assertEquals("bob", skin.name());
        assertArrayEquals(TestGame.skin(2, 2, (byte) 3), skin.data());
        assertEquals(1, state(neu).dummies());

        // The dummy stands 5 blocks east, 1.62 below the eyes: aim at its middle and shoot.
        neu.moveFromClient(20.5, 64, 0.5, -90, 12, true);
        host.send(neu, new ShootPayload(0, 7));
        // Three ticks are enough for the ball to cover 5 blocks.
        host.tick(3);
        assertTrue(said(neu, "1/1 gefunden"));
        assertTrue(state(neu).done());

        // Wall 6 ends the tutorial with the advancement. The area becomes -1, the player moves to
        // the lobby, and his saved progress is removed.
        host.send(neu, new TutorialCrossPayload(6));
        host.tick();
        assertTrue(neu.getAdvancements().isDone(host.server.getAdvancements().get(KenChameleon.id("tutorial"))));
        assertTrue(said(neu, "Geschafft"));
        assertEquals(-1, state(neu).area());
        assertTrue(Lobby.is(neu));
        assertFalse(Sucher.is(neu));
        assertFalse(GameData.TUTORIAL_PROGRESS.containsKey(neu.getUUID()));
    }

    @Test
    void onlyTheNextTaskAndTheNextOpenWallCountAndARejoinResumesTheSavedSection() {
        ServerPlayer p = host.join("Lehrling", false);
        // Wall 2 crossed before wall 1 is ignored, and the area stays 0.
        host.send(p, new TutorialCrossPayload(2));
        host.tick();
        assertEquals(0, state(p).area());
        walk(p, 1, 1);
        // Task 1 sent before task 0 doesn't count, so section 1 is still open and the crossing of
        // wall 2 is refused.
        host.send(p, new TutorialPointPayload(1));
        host.send(p, new TutorialCrossPayload(2));
        host.tick();
        assertEquals(1, state(p).area());
        assertEquals(0, state(p).points());

        walk(p, 2, 3);
        host.leave(p);
        // The rejoin resumes at section 3 with the hider role, but the points of the section start
        // again at 0.
        ServerPlayer back = host.join("Lehrling", false);
        assertEquals(3, state(back).area());
        assertTrue(Verstecker.is(back));
        assertEquals(0, state(back).points());

        // left during the hunt, a rejoin hunts again
        walk(back, 4, 5);
        host.leave(back);
        back = host.join("Lehrling", false);
        // Leaving during the hunt and rejoining makes him a Sucher again, with a new dummy.
        assertTrue(Sucher.is(back));
        assertEquals(1, state(back).dummies());

        // This action skips the tutorial. After the rejoin he is in the lobby and receives no
        // TutorialPayload at all.
        host.send(back, GameActionPayload.simple(8));
        host.tick();
        assertTrue(said(back, "Tutorial übersprungen."));
        assertEquals(-1, state(back).area());
        assertTrue(Lobby.is(back));
        host.leave(back);
        ServerPlayer again = host.join("Lehrling", false);
        assertTrue(Lobby.is(again));
        assertTrue(host.received(again, TutorialPayload.class).isEmpty());
    }

    @Test
    void theHuntWhistlesEachMinuteAndAfterFiveMinutesTheDummiesGlow() {
        ServerPlayer p = host.join("Jaeger", false);
        walk(p, 1, 5);
        // The dummy belongs to the player through ownerId and carries the saved name.
        CloneEntity dummy = host.server.overworld().getEntities(ChameleonEntities.CLONE, c -> c.ownerId() == p.getId()).get(0);
        assertEquals("bob", dummy.dummyName());
        assertEquals(1, sounds(host, p, ChameleonSounds.WHISTLE).size());
        // After 5999 ticks, one short of five minutes at 20 ticks per second, six whistles have
        // sounded and the dummy does not glow yet. The next tick lights it, posts the time-up
        // message and sets the timer to 0.
        host.tick(20 * 60 * 5 - 1);
        assertEquals(6, sounds(host, p, ChameleonSounds.WHISTLE).size());
        assertFalse(dummy.hasGlowingTag());
        host.tick();
        assertTrue(dummy.hasGlowingTag());
        assertTrue(said(p, "Die Zeit ist um"));
        assertEquals(0, state(p).seconds());
    }
}
