package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import ken.chameleon.network.GameRoundPayload;
import ken.chameleon.network.ReloadPayload;
import ken.chameleon.network.ShootPayload;
import ken.chameleon.network.SplashPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Shots as the client plays them: fire colour, paintballs, splashes, the reload a quarter second later; the pause stops them. */
class ReloadTest {
    @TempDir
    static Path dir;
    static Start host;
    static ServerPlayer me, witness;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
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

    private static void click() throws InterruptedException {
        Thread.sleep(550); // the gun's cooldown
        host.client.mouseHandler.press(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        host.tick();
        host.client.mouseHandler.press(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
    }

    private static boolean drawn(String what) {
        return host.client.gameRenderer.lastFrame().stream().anyMatch(t -> t.toString().contains(what));
    }

    @Test
    void shotsSplashAndReloadAQuarterSecondLaterAndThePauseHoldsTheGun() throws InterruptedException {
        // another shooter's shot: his fire colour comes from the seed; his splash sticks to the wall, not to air
        host.send(witness, new ShootPayload(0, 42));
        host.tick(3);
        assertEquals(0xFF000000 | Mth.hsvToRgb(new Random(42).nextFloat(), 1f, 1f), Splashes.fireColor(witness.getId()));
        ServerPlayNetworking.send(me, new SplashPayload(0.5, 70, 0.5, 42, 1f));
        host.tick(2);
        assertFalse(drawn("colorsplash_padded"));
        ServerPlayNetworking.send(me, new SplashPayload(0.5, 65, 5.999, 42, 1f));
        host.tick(2);
        assertTrue(drawn("colorsplash_padded"));

        // the own shot: balls fly, the others hear it, and the reload follows 250 ms later
        click();
        host.tick();
        List<ShootPayload> shots = host.received(witness, ShootPayload.class);
        assertEquals(me.getId(), shots.get(shots.size() - 1).entityId());
        assertTrue(drawn("textures/entity/paintball.png"));
        assertTrue(host.received(witness, ReloadPayload.class).isEmpty());
        Thread.sleep(300);
        host.tick(2);
        assertEquals(List.of(new ReloadPayload(me.getId())), host.received(witness, ReloadPayload.class));
        host.tick(5);
        assertFalse(drawn("textures/entity/paintball.png"));

        // paused: no shot leaves the gun
        ServerPlayNetworking.send(me, new GameRoundPayload(false, true, ""));
        host.tick(2);
        click();
        host.tick(2);
        assertEquals(shots.size(), host.received(witness, ShootPayload.class).size());
        assertFalse(drawn("textures/entity/paintball.png"));
        ServerPlayNetworking.send(me, new GameRoundPayload(false, false, ""));
        host.tick(2);
        click();
        host.tick();
        assertEquals(shots.size() + 1, host.received(witness, ShootPayload.class).size());
    }
}
