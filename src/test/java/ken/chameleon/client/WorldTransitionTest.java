/*
 * Checks the change of worlds on the client in real time. Two hiders join, the server sends a
 * TransitionPayload, and W is held while the test ticks every 50 ms for 3.2 s. On each tick it
 * asserts the movement lock and the third-person camera, and it records whether the black overlay,
 * the glyph particles and, while fully black, one lone hider texture were drawn. After 1.7 s more,
 * the lock, the overlay and the stillness must be gone.
 */
package ken.chameleon.client;

import static ken.chameleon.client.Hands.drawn;
import static ken.chameleon.client.Hands.fromServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.network.TransitionPayload;
import net.minecraft.client.CameraType;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The change of worlds: 4.8 s of black with drifting glyphs around the body, input locked until the black lifts. */
class WorldTransitionTest extends GameFixture {
    @Test
    void theTransitionBlacksOutLocksTheInputAndGivesItBack() throws InterruptedException {
        ServerPlayer me = host.join("Admin", true);
        ServerPlayer other = host.join("Nachbar", false);
        host.command(me, "/chameleon player add Admin verstecker");
        host.command(me, "/chameleon player add Nachbar verstecker");
        other.teleportTo(2.5, 64, 0.5);
        host.tick(3);
        assertTrue(drawn(host, "verstecker.png"));
        // Taken before the transition, so the later checks can show that the held W did nothing
        // while locked and moved the player afterwards.
        double z = host.client.player.getZ();

        fromServer(host, me, new TransitionPayload(2));
        // Pressed right after the payload, so every locked tick sees a held move key that must be
        // ignored.
        GLFW.setKey(GLFW.GLFW_KEY_W, true);
        boolean black = false, glyphs = false, neighbourHiddenInBlack = false;
        long start = System.nanoTime();
        // 3.2 s stays under the 3.9 s lock, so the lock asserts below hold on every pass.
        while (System.nanoTime() - start < 3_200_000_000L) { // the lock holds 3.9 s
            Thread.sleep(50);
            host.tick();
            assertTrue(Paint.movementLocked);
            assertEquals(CameraType.THIRD_PERSON_BACK, host.client.options.getCameraType());
            // The flags are ORed, so each effect only has to appear in one of the sampled frames.
            black |= drawn(host, "text_background_see_through");
            glyphs |= drawn(host, "minecraft:textures/particle/sga_");
            // while fully black only the own body (drawn over the black) is left
            if (WorldTransition.fullyBlack())
                neighbourHiddenInBlack |= host.client.gameRenderer.lastFrame().stream().filter(t -> t.toString().contains("verstecker.png")).count() == 1;
        }
        assertTrue(black && glyphs && neighbourHiddenInBlack);
        // Tolerance 1e-9: not even a slight drift is allowed while the input is locked.
        assertEquals(z, host.client.player.getZ(), 1e-9);

        // 3.2 s plus 1.7 s gives 4.9 s, past both the 3.9 s lock and the 4.8 s of black.
        Thread.sleep(1700);
        host.tick(5);
        GLFW.setKey(GLFW.GLFW_KEY_W, false);
        assertFalse(Paint.movementLocked);
        // More than half a block proves the still-held W moves the player once the lock lifts.
        assertTrue(host.client.player.getZ() > z + 0.5);
        assertFalse(drawn(host, "text_background_see_through"));
        assertTrue(drawn(host, "verstecker.png"));
    }
}
