package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Tutorial;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The tutorial's gates and locked keys on the client, as a brand-new player walks into it. */
class TutorialClientTest extends GameFixture {
    @BeforeAll
    static void boot() {
        ServerPlayer admin = host.join("Admin", true);
        // gate 1 across z 3..4 and gate 2 across z 8..9, both 7 blocks wide
        host.command(admin, "/chameleon tutorial setwall 1 -3 64 3 3 66 3");
        host.command(admin, "/chameleon tutorial setwall 2 -3 64 8 3 66 8");
        host.leave(admin);
    }

    /** A new player (an op, for the commands) joins as the client's own and lands in the tutorial, section 0. */
    private static ServerPlayer newcomer(String name) {
        if (host.self != null) host.leave(host.self);
        ServerPlayer p = host.join(name, true);
        host.tick(3);
        return p;
    }

    private static void hold(int key, int ticks) {
        Hands.hold(host, key, ticks);
        host.tick(2);
    }

    /** The text of the next frame, drawn a moment later (the HUD fades messages in over real time). */
    private static List<String> shown() {
        return Hands.frames(host, 1, 60).texts;
    }

    @Test
    void theOpenGateLetsThePlayerThroughAndAClosedOneStopsHim() {
        ServerPlayer p = newcomer("Neu");
        assertEquals(0, TutorialClient.area);
        hold(GLFW.GLFW_KEY_W, 20);
        // gate 1 was open (section 0 has no tasks): the client reported the crossing
        assertEquals(1, Tutorial.area(p));
        assertEquals(1, TutorialClient.area);
        assertTrue(shown().contains("§lMovment"));
        // gate 2 is closed: stopped before it
        hold(GLFW.GLFW_KEY_W, 20);
        assertTrue(host.client.player.getZ() > 8 && host.client.player.getZ() < 8.5);
        assertTrue(shown().contains("§cTutorial abschließen"));

        host.command(p, "/chameleon tutorial next");
        hold(GLFW.GLFW_KEY_W, 10);
        assertEquals(2, Tutorial.area(p));
        assertTrue(shown().contains("§lPositionieren"));
        // back through gate 2 is not the way
        hold(GLFW.GLFW_KEY_S, 30);
        assertTrue(host.client.player.getZ() > 8.5);
        assertEquals(2, Tutorial.area(p));
        assertTrue(shown().contains("§cHier geht's nicht lang"));
    }

    @Test
    void keysOfLaterSectionsAreSwallowedWithAHint() {
        ServerPlayer p = newcomer("Lehrling");
        hold(GLFW.GLFW_KEY_W, 20);
        assertEquals(1, TutorialClient.area);
        host.tick(40); // the hint shares its cooldown with the gate messages
        hold(GLFW.GLFW_KEY_E, 1);
        assertFalse(Paint.mode);
        assertTrue(shown().contains("§cDas kommt später"));

        host.command(p, "/chameleon tutorial next");
        hold(GLFW.GLFW_KEY_W, 20);
        host.command(p, "/chameleon tutorial next");
        host.tick(2);
        assertEquals(2, TutorialClient.area);
        hold(GLFW.GLFW_KEY_E, 1);
        assertTrue(Paint.mode);
    }
}
