package ken.chameleon.game;

import static ken.chameleon.TestGame.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.HitboxPayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SplashPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shooting (ShootPayload), the paintballs' flight and hits, in a round started through the panel. */
class PaintballEntityTest {
    @TempDir
    static Path dir;
    static Start host;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
    }

    private static List<PaintballEntity> balls() {
        List<PaintballEntity> out = new ArrayList<>();
        host.server.overworld().getAllEntities().forEach(e -> { if (e instanceof PaintballEntity b) out.add(b); });
        return out;
    }

    @Test
    void aSuchersShotSplashesOnAWallFindsTheHiderItHitsAndStopsInEnd() {
        ServerPlayer admin = host.join("Admin", true);
        ServerPlayer sucher = host.join("Sucher", false);
        ServerPlayer hider = host.join("Hider", false);
        ServerPlayer other = host.join("Other", false);
        TestRound.seek(host, admin, "halle", "Sucher=1\nHider=2\nOther=2", sucher, hider, other);
        assertTrue(Sucher.is(sucher) && Verstecker.is(hider) && Verstecker.is(other));

        // a wall 10 blocks ahead; the hiders stand aside
        for (int x = -3; x <= 3; x++)
            for (int y = 64; y <= 68; y++) host.server.overworld().setBlockAndUpdate(new BlockPos(x, y, 10), Blocks.STONE.defaultBlockState());
        sucher.moveFromClient(0.5, 64, 0.5, 0, 0, true);
        hider.moveFromClient(20.5, 64, 5.5, 0, 0, true);
        other.moveFromClient(-20.5, 64, 5.5, 0, 0, true);
        host.send(sucher, new ShootPayload(0, 42));
        host.tick();
        assertEquals(5, balls().size());
        assertTrue(balls().stream().allMatch(b -> b.getZ() > 3), "the balls fly");
        assertEquals(List.of(new ShootPayload(sucher.getId(), 42)), host.received(other, ShootPayload.class));
        host.tick(4);
        assertEquals(0, balls().size());
        List<SplashPayload> splashes = host.received(other, SplashPayload.class);
        assertEquals(5, splashes.size());
        SplashPayload first = splashes.stream().filter(s -> s.seed() == 42).findFirst().orElseThrow();
        assertEquals(10.0, first.z(), 1e-6);
        assertEquals(0.6 + 0.9 * 9.5 / 24, first.size(), 0.01);

        // aimed down at the hider 5 blocks ahead
        hider.moveFromClient(0.5, 64, 5.5, 0, 0, true);
        sucher.moveFromClient(0.5, 64, 0.5, 0, 11.5f, true);
        host.send(sucher, new ShootPayload(0, 7));
        host.tick(10);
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
        int relayed = host.received(hider, ShootPayload.class).size();
        host.send(sucher, new ShootPayload(0, 11));
        host.tick();
        assertEquals(0, balls().size());
        assertEquals(relayed, host.received(hider, ShootPayload.class).size());
        assertFalse(Verstecker.is(other));
        host.send(admin, GameActionPayload.simple(6));
        host.tick();
        List.of(admin, sucher, hider, other).forEach(host::leave);
    }

    @Test
    void aBallFliesThroughBarriersStopsAtAWallAndMeetsAPoseHitboxAboveTheFallbackBox() {
        ServerPlayer admin = host.join("Admin2", true);
        ServerPlayer sucher = host.join("Sucher2", false);
        ServerPlayer behindBarrier = host.join("Hinter", false);
        ServerPlayer behindWall = host.join("Mauer", false);
        ServerPlayer tall = host.join("Jubelt", false);
        host.command(admin, "/chameleon player add Sucher2 sucher");
        for (String name : List.of("Hinter", "Mauer", "Jubelt")) host.command(admin, "/chameleon player add " + name + " verstecker");
        for (int x = 98; x <= 112; x++)
            for (int y = 64; y <= 68; y++)
                host.server.overworld().setBlockAndUpdate(new BlockPos(x, y, 105), (x < 105 ? Blocks.BARRIER : Blocks.STONE).defaultBlockState());
        behindBarrier.moveFromClient(100.5, 64, 107.5, 0, 0, true);
        behindWall.moveFromClient(110.5, 64, 107.5, 0, 0, true);
        tall.moveFromClient(120.5, 64, 102.5, 0, 0, true);
        // arms up: a pose box 1.8 high, met by a level shot that passes over the fallback box
        host.send(tall, new HitboxPayload(List.of(-0.5f, 0f, -0.5f, 0.5f, 1.8f, 0.5f)));

        for (double x : new double[] {100.5, 110.5, 120.5}) {
            sucher.moveFromClient(x, 64, 100.5, 0, x > 120 ? 0 : 8.3f, true);
            host.send(sucher, new ShootPayload(0, 1));
            host.tick(10);
        }
        assertTrue(DeathMode.is(behindBarrier));
        assertFalse(DeathMode.is(behindWall));
        assertTrue(DeathMode.is(tall));
        assertTrue(host.received(sucher, SplashPayload.class).stream().anyMatch(s -> s.seed() == 1 && s.z() == 105.0 && s.x() == 110.5));

        // straight up: gone after 40 ticks, without a splash
        TestRound.until(host, () -> balls().isEmpty(), 40);
        int splashes = host.received(sucher, SplashPayload.class).size();
        sucher.moveFromClient(150.5, 64, 100.5, 0, -90, true);
        host.send(sucher, new ShootPayload(0, 2));
        host.tick(40);
        assertEquals(5, balls().size());
        host.tick(2);
        assertEquals(0, balls().size());
        assertEquals(splashes, host.received(sucher, SplashPayload.class).size());
        List.of(admin, sucher, behindBarrier, behindWall, tall).forEach(host::leave);
    }
}
