/*
 * Tests shooting end to end. In a round started by TestRound, one ShootPayload from the Sucher
 * spawns five paintballs, relays the shot to the others, and sends a SplashPayload where each ball
 * hits. A ball that meets a hider puts him in death mode, while a hider's own shot is only
 * relayed. The second test, run with roles given by command, checks that balls pass barrier
 * blocks, stop at stone, and vanish after 40 ticks in the air. Ball counts come from the world,
 * and everything else comes from what each client received.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.entities;
import static ken.chameleon.TestGame.said;
import static ken.chameleon.TestGame.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SplashPayload;
import ken.chameleon.network.TutorialCrossPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Shooting (ShootPayload), the paintballs' flight and hits, in a round started through the panel. */
class PaintballEntityTest extends GameFixture {
    /**
     * Every PaintballEntity in the overworld, unfiltered, so a zero count means every ball of a
     * shot has ended.
     */
    private static List<PaintballEntity> balls() {
        return entities(host, PaintballEntity.class, b -> true);
    }

    @Test
    void aSuchersShotSplashesOnAWallFindsTheHiderItHitsAndStopsInEnd() {
        ServerPlayer[] all = TestRound.seek(host, "halle", "Sucher", "Hider", "Other");
        ServerPlayer sucher = all[1], hider = all[2], other = all[3];
        assertTrue(Sucher.is(sucher) && Verstecker.is(hider) && Verstecker.is(other));

        // a wall 10 blocks ahead; the hiders stand aside
        for (int x = -3; x <= 3; x++)
            for (int y = 64; y <= 68; y++) host.server.overworld().setBlockAndUpdate(new BlockPos(x, y, 10), Blocks.STONE.defaultBlockState());
        // The Sucher faces +z toward the stone wall at z 10, while both hiders stand 20 blocks to
        // the side, out of the balls' path.
        sucher.moveFromClient(0.5, 64, 0.5, 0, 0, true);
        hider.moveFromClient(20.5, 64, 5.5, 0, 0, true);
        other.moveFromClient(-20.5, 64, 5.5, 0, 0, true);
        // Seed 42 comes back unchanged in the relay and in one splash, which is how that ball's
        // splash is picked out below.
        host.send(sucher, new ShootPayload(0, 42));
        host.tick();
        // One shot gives five balls, and a single tick has already carried all of them past z 3.
        assertEquals(5, balls().size());
        assertTrue(balls().stream().allMatch(b -> b.getZ() > 3), "the balls fly");
        // The relay carries the shooter's entity id in place of the 0 he sent.
        assertEquals(List.of(new ShootPayload(sucher.getId(), 42)), host.received(other, ShootPayload.class));
        // Four more ticks are enough for all five balls to reach the wall and end, each sending
        // one splash.
        host.tick(4);
        assertEquals(0, balls().size());
        List<SplashPayload> splashes = host.received(other, SplashPayload.class);
        assertEquals(5, splashes.size());
        SplashPayload first = splashes.stream().filter(s -> s.seed() == 42).findFirst().orElseThrow();
        assertEquals(10.0, first.z(), 1e-6);
        // The splash lies on the wall face at z 10.0. Its expected size is 0.6 + 0.9 × 9.5 / 24 ≈
        // 0.956, where 9.5 is the flight from z 0.5 to the wall.
        assertEquals(0.6 + 0.9 * 9.5 / 24, first.size(), 0.01);

        // a hider in the tutorial, past its first wall, is not hit
        ServerPlayer neu = host.join("Neuling", false);
        // Crossing wall 1 makes the newcomer a Verstecker, as the assertion below shows. Yet the
        // same aim that later finds the hider leaves him alive.
        host.send(neu, new TutorialCrossPayload(1));
        neu.moveFromClient(0.5, 64, 5.5, 0, 0, true);
        sucher.moveFromClient(0.5, 64, 0.5, 0, 11.5f, true);
        host.tick();
        assertTrue(Verstecker.is(neu));
        host.send(sucher, new ShootPayload(0, 5));
        host.tick(10);
        assertFalse(DeathMode.is(neu));
        // He leaves so that he isn't counted among the round's hiders.
        host.leave(neu);

        // aimed down at the hider 5 blocks ahead
        hider.moveFromClient(0.5, 64, 5.5, 0, 0, true);
        sucher.moveFromClient(0.5, 64, 0.5, 0, 11.5f, true);
        host.send(sucher, new ShootPayload(0, 7));
        host.tick(10);
        // The hit sends the hider DeathPayload(true) and tells the others, whose title counts the
        // one hider still hidden.
        assertTrue(DeathMode.is(hider));
        assertEquals(new DeathPayload(true), host.received(hider, DeathPayload.class).getLast());
        assertTrue(said(other, "Sucher §7hat §fHider §7gefunden!"));
        assertTrue(host.received(other, GameMessagePayload.class).stream()
                .anyMatch(m -> m.main().equals("§cHider gefunden!") && m.sub().contains("noch 1 versteckt")));

        // a hider's shot is only relayed
        host.send(other, new ShootPayload(0, 3));
        host.tick();
        assertEquals(0, balls().size());
        assertEquals(new ShootPayload(other.getId(), 3), host.received(sucher, ShootPayload.class).getLast());

        // the last hider found: END, where no shot goes out
        other.moveFromClient(0.5, 64, 5.5, 0, 0, true);
        host.send(sucher, new ShootPayload(0, 9));
        host.tick(10);
        assertEquals(GameLoop.Phase.END, GameLoop.phase());
        // The relay count before the END shot shows that this shot is neither relayed nor spawns a
        // ball.
        int relayed = host.received(hider, ShootPayload.class).size();
        host.send(sucher, new ShootPayload(0, 11));
        host.tick();
        assertEquals(0, balls().size());
        assertEquals(relayed, host.received(hider, ShootPayload.class).size());
        assertFalse(Verstecker.is(other));
        // Stops the round and empties the host for later tests.
        TestRound.end(host, all);
    }

    @Test
    void aBallFliesThroughBarriersStopsAtAWallAndIsGoneAfterFortyTicksWithoutASplash() {
        ServerPlayer admin = host.join("Admin2", true);
        ServerPlayer sucher = host.join("Sucher2", false);
        ServerPlayer behindBarrier = host.join("Hinter", false);
        ServerPlayer behindWall = host.join("Mauer", false);
        host.command(admin, "/chameleon player add Sucher2 sucher");
        for (String name : List.of("Hinter", "Mauer")) host.command(admin, "/chameleon player add " + name + " verstecker");
        for (int x = 98; x <= 112; x++)
            for (int y = 64; y <= 68; y++)
                host.server.overworld().setBlockAndUpdate(new BlockPos(x, y, 105), (x < 105 ? Blocks.BARRIER : Blocks.STONE).defaultBlockState());
        // The blocks at z 105 are barrier for x below 105 and stone from 105 up. One hider stands
        // 2.5 blocks behind each kind.
        behindBarrier.moveFromClient(100.5, 64, 107.5, 0, 0, true);
        behindWall.moveFromClient(110.5, 64, 107.5, 0, 0, true);

        for (double x : new double[] {100.5, 110.5}) {
            // With a 7-block gap and a pitch of 8.3°, 7 × tan 8.3° ≈ 1.02, so the drop matches the
            // 5-block, 11.5° shots. The shot through barrier finds its hider, and the shot into
            // stone splashes at z 105.0.
            sucher.moveFromClient(x, 64, 100.5, 0, 8.3f, true);
            host.send(sucher, new ShootPayload(0, 1));
            host.tick(10);
        }
        assertTrue(DeathMode.is(behindBarrier));
        assertFalse(DeathMode.is(behindWall));
        assertTrue(host.received(sucher, SplashPayload.class).stream().anyMatch(s -> s.seed() == 1 && s.z() == 105.0 && s.x() == 110.5));

        // straight up: gone after 40 ticks, without a splash
        until(host, () -> balls().isEmpty(), 40);
        int splashes = host.received(sucher, SplashPayload.class).size();
        // A pitch of -90 fires straight up, where nothing can be hit.
        sucher.moveFromClient(150.5, 64, 100.5, 0, -90, true);
        host.send(sucher, new ShootPayload(0, 2));
        host.tick(40);
        // All five balls still exist after 40 ticks and are gone two ticks later, with the splash
        // count unchanged.
        assertEquals(5, balls().size());
        host.tick(2);
        assertEquals(0, balls().size());
        assertEquals(splashes, host.received(sucher, SplashPayload.class).size());
        List.of(admin, sucher, behindBarrier, behindWall).forEach(host::leave);
    }
}
