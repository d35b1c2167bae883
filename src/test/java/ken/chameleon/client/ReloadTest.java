package ken.chameleon.client;

import static ken.chameleon.client.Hands.drawn;
import static ken.chameleon.client.Hands.fromServer;
import static ken.chameleon.client.Hands.shoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import ken.chameleon.GameFixture;
import ken.chameleon.network.GameRoundPayload;
import ken.chameleon.network.ReloadPayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SplashPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shots as the client plays them: fire colour, paintballs, splashes, the reload a quarter second later; the pause stops them. */
class ReloadTest extends GameFixture {
    static ServerPlayer me, witness;

    @BeforeAll
    static void boot() {
        me = host.join("Admin", true);
        witness = host.join("Zeuge", false);
        host.command(me, "/chameleon player add Admin sucher");
        host.command(me, "/chameleon player remove Zeuge"); // out of the tutorial a newcomer lands in
        witness.teleportTo(3.5, 64, 0.5);
        // a wall ahead of the seeker's gun
        for (int x = -3; x < 4; x++)
            for (int y = 64; y < 68; y++) host.server.overworld().setBlockAndUpdate(new BlockPos(x, y, 6), Blocks.STONE.defaultBlockState());
        host.tick(3);
    }

    @Test
    void shotsSplashAndReloadAQuarterSecondLaterAndThePauseHoldsTheGun() throws InterruptedException {
        // another shooter's shot: his fire colour comes from the seed; his splash sticks to the wall, not to air
        host.send(witness, new ShootPayload(0, 42));
        host.tick(3);
        assertEquals(0xFF000000 | Mth.hsvToRgb(new Random(42).nextFloat(), 1f, 1f), Splashes.fireColor(witness.getId()));
        fromServer(host, me, new SplashPayload(0.5, 70, 0.5, 42, 1f));
        assertFalse(drawn(host, "colorsplash_padded"));
        fromServer(host, me, new SplashPayload(0.5, 65, 5.999, 42, 1f));
        assertTrue(drawn(host, "colorsplash_padded"));

        // the own shot: balls fly, the others hear it, and the reload follows 250 ms later
        shoot(host);
        host.tick();
        List<ShootPayload> shots = host.received(witness, ShootPayload.class);
        assertEquals(me.getId(), shots.get(shots.size() - 1).entityId());
        assertTrue(drawn(host, "textures/entity/paintball.png"));
        assertTrue(host.received(witness, ReloadPayload.class).isEmpty());
        Thread.sleep(300);
        host.tick(2);
        assertEquals(List.of(new ReloadPayload(me.getId())), host.received(witness, ReloadPayload.class));
        host.tick(5);
        assertFalse(drawn(host, "textures/entity/paintball.png"));

        // paused: no shot leaves the gun
        fromServer(host, me, new GameRoundPayload(false, true, ""));
        shoot(host);
        host.tick(2);
        assertEquals(shots.size(), host.received(witness, ShootPayload.class).size());
        assertFalse(drawn(host, "textures/entity/paintball.png"));
        fromServer(host, me, new GameRoundPayload(false, false, ""));
        shoot(host);
        host.tick();
        assertEquals(shots.size() + 1, host.received(witness, ShootPayload.class).size());
    }
}
