package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.game.Tutorial;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Each tutorial step is measured on the client and reported with a TutorialPointPayload. */
class TutorialProgressTest extends GameFixture {
    private static void press(int key, boolean down) {
        GLFW.setKey(key, down);
    }

    /** Ticks until the server counts the point, at most {@code max} ticks. */
    private static void until(ServerPlayer p, int points, int max) {
        for (int i = 0; i < max && Tutorial.points(p) < points; i++) host.tick();
        assertEquals(points, Tutorial.points(p));
    }

    @Test
    void theFirstSectionIsMeasuredStepByStepThenTheNextOne() {
        ServerPlayer p = host.join("Neu", true);
        host.command(p, "/chameleon tutorial setwall 1 -3 64 3 3 66 3");
        host.command(p, "/chameleon tutorial setwall 2 -3 64 40 3 66 40");
        for (int x = -20; x < -4; x++)
            for (int y = 64; y < 80; y++) host.server.overworld().setBlockAndUpdate(new BlockPos(x, y, 41), Blocks.STONE.defaultBlockState());
        host.command(p, "/chameleon player add Neu tutorial");
        Hands.hold(host, GLFW.GLFW_KEY_W, 25);
        host.tick(2);
        assertEquals(1, Tutorial.area(p));

        // look around 750 degrees (and back), then walk 24 blocks
        for (int x : new int[] {1460, 460, 1460, 460, 1460, 960}) {
            host.client.mouseHandler.moveTo(x, 540);
            host.tick();
        }
        assertEquals(0, Tutorial.points(p));
        press(GLFW.GLFW_KEY_W, true);
        until(p, 1, 150);
        press(GLFW.GLFW_KEY_W, false);
        host.tick(2);

        // zoom 24 notches
        for (int i = 0; i < 24; i++) {
            host.client.mouseHandler.scroll(i % 2 == 0 ? 1 : -1);
            host.tick();
        }
        until(p, 2, 3);

        // sprint 120 ticks, into the closed gate 2
        press(GLFW.GLFW_KEY_W, true);
        press(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        until(p, 3, 130);
        press(GLFW.GLFW_KEY_W, false);
        press(GLFW.GLFW_KEY_LEFT_SHIFT, false);

        // along the gate to the wall beside it, and 8 blocks up it
        press(GLFW.GLFW_KEY_D, true);
        host.tick(20);
        press(GLFW.GLFW_KEY_SPACE, true);
        host.tick(2);
        press(GLFW.GLFW_KEY_D, false);
        until(p, 4, 60);
        press(GLFW.GLFW_KEY_SPACE, false);
        host.tick(2);
        assertTrue(TutorialClient.done);

        // down, back along the gate and through it: section 2, whose first step is 2 s off the corridor floor
        press(GLFW.GLFW_KEY_A, true);
        for (int i = 0; i < 100 && host.client.player.getX() < 0; i++) host.tick();
        press(GLFW.GLFW_KEY_A, false);
        Hands.hold(host, GLFW.GLFW_KEY_W, 6);
        assertEquals(2, Tutorial.area(p));
        until(p, 1, 50);
    }
}
