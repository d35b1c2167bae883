package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import java.util.List;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.network.TransitionPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The change of worlds: 4.8 s of black with drifting glyphs around the body, input locked until the black lifts. */
class WorldTransitionTest {
    @TempDir
    static Path dir;

    private static boolean drawn(List<RenderType> frame, String what) {
        return frame.stream().anyMatch(t -> t.toString().contains(what));
    }

    @Test
    void theTransitionBlacksOutLocksTheInputAndGivesItBack() throws InterruptedException {
        Start host = Start.start(dir);
        ServerPlayer me = host.join("Admin", true);
        ServerPlayer other = host.join("Nachbar", false);
        host.command(me, "/chameleon player add Admin verstecker");
        host.command(me, "/chameleon player add Nachbar verstecker");
        other.teleportTo(2.5, 64, 0.5);
        host.tick(3);
        assertTrue(drawn(host.client.gameRenderer.lastFrame(), "verstecker.png"));
        double z = host.client.player.getZ();

        ServerPlayNetworking.send(me, new TransitionPayload(2));
        host.tick(2);
        GLFW.setKey(GLFW.GLFW_KEY_W, true);
        boolean black = false, glyphs = false, neighbourHiddenInBlack = false;
        long start = System.nanoTime();
        while (System.nanoTime() - start < 3_200_000_000L) { // the lock holds 3.9 s
            Thread.sleep(50);
            host.tick();
            assertTrue(Paint.movementLocked);
            assertEquals(CameraType.THIRD_PERSON_BACK, host.client.options.getCameraType());
            List<RenderType> frame = host.client.gameRenderer.lastFrame();
            black |= drawn(frame, "text_background_see_through");
            glyphs |= drawn(frame, "minecraft:textures/particle/sga_");
            // while fully black only the own body (drawn over the black) is left
            if (WorldTransition.fullyBlack()) neighbourHiddenInBlack |= frame.stream().filter(t -> t.toString().contains("verstecker.png")).count() == 1;
        }
        assertTrue(black && glyphs && neighbourHiddenInBlack);
        assertEquals(z, host.client.player.getZ(), 1e-9);

        Thread.sleep(1700);
        host.tick(5);
        GLFW.setKey(GLFW.GLFW_KEY_W, false);
        assertFalse(Paint.movementLocked);
        assertTrue(host.client.player.getZ() > z + 0.5);
        assertFalse(drawn(host.client.gameRenderer.lastFrame(), "text_background_see_through"));
        assertTrue(drawn(host.client.gameRenderer.lastFrame(), "verstecker.png"));
    }
}
