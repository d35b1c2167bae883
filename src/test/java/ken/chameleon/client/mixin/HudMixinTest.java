package ken.chameleon.client.mixin;

import static ken.chameleon.TestGame.joinAs;
import static ken.chameleon.client.Hands.frames;
import static ken.chameleon.client.Hands.fromServer;
import static ken.chameleon.client.Hands.hold;
import static ken.chameleon.client.Hands.pressButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.TestGame;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Tutorial;
import ken.chameleon.network.DeathPayload;
import ken.chameleon.network.TutorialPayload;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The HUD elements HudMixin draws after the vanilla HUD, each in the state that shows it. */
class HudMixinTest extends GameFixture {
    static ServerPlayer me;

    @BeforeAll
    static void boot() {
        me = host.join("Admin", true);
        host.tick(3);
    }

    private static void role(String role) {
        host.command(me, "/chameleon player add Admin " + role);
        host.tick(3);
    }

    @Test
    void theKeyLegendFollowsTheRoleAndTheHKey() {
        role("verstecker");
        List<String> t = frames(host, 3, 50).texts;
        assertTrue(t.contains("Steuerung"));
        assertFalse(t.contains("Laufen"));
        hold(host, GLFW.GLFW_KEY_H, 1);
        host.tick();
        t = frames(host, 3, 50).texts;
        assertTrue(t.containsAll(List.of("Verstecken", "Pose", "Laufen", "Alles deaktivieren", "Steuerung")));
        role("sucher");
        t = frames(host, 5, 50).texts;
        assertTrue(t.containsAll(List.of("Malen", "Schießen", "Steuerung")));
        assertFalse(t.contains("Pose"));
        hold(host, GLFW.GLFW_KEY_H, 1);
        host.tick();
        assertFalse(frames(host, 3, 50).texts.contains("Schießen"));
        host.command(me, "/chameleon player remove");
        host.tick(2);
        assertFalse(frames(host, 3, 50).texts.contains("Steuerung"));
    }

    @Test
    void holdingFOpensThePoseWheel() {
        role("verstecker");
        GLFW.setKey(GLFW.GLFW_KEY_F, true);
        List<String> t = frames(host, 3, 50).texts;
        assertTrue(t.stream().anyMatch(s -> s.startsWith("Posen [1/")));
        GLFW.setKey(GLFW.GLFW_KEY_F, false);
        t = frames(host, 5, 60).texts;
        assertFalse(t.stream().anyMatch(s -> s.startsWith("Posen [")));
    }

    @Test
    void theTutorialBarChecklistAndHuntClockShowInTheTutorial() {
        role("verstecker");
        fromServer(host, me, new TutorialPayload(5, 0, false, 1, 3, 65, List.of()));
        List<String> t = frames(host, 1, 20).texts;
        assertTrue(t.containsAll(List.of("§LALLE VERSTECKER FINDEN UND ABSCHIESSEN", "1:05", "TUTORIAL (5/5)", "• Verstecker suchen")));
        fromServer(host, me, new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
        assertFalse(frames(host, 1, 20).texts.contains("TUTORIAL (5/5)"));
    }

    @Test
    void holdingBackspaceReturnsToTheLobbyPointOrSkipsTheTutorial() {
        role("verstecker");
        host.command(me, "/chameleon map lobby set");
        hold(host, GLFW.GLFW_KEY_W, 10);
        GLFW.setKey(GLFW.GLFW_KEY_BACKSPACE, true);
        host.tick(99); // 5 s locked: nothing yet
        assertFalse(frames(host, 1, 20).texts.contains("ZURÜCK ZUM SPAWN"));
        assertTrue(frames(host, 1, 20).texts.containsAll(List.of("ZURÜCK ZUM SPAWN", "5")));
        host.tick(98);
        assertTrue(me.getZ() > 1);
        host.tick(1); // 10 s held
        GLFW.setKey(GLFW.GLFW_KEY_BACKSPACE, false);
        host.tick(3);
        assertEquals(0.5, me.getZ(), 1e-6);
        assertTrue(TestGame.said(me, "Admin hat sich zum Lobby-Punkt zurückgesetzt."));

        // in the tutorial (a hider from section 1 on) the hold counts at once, and skips it
        host.command(me, "/chameleon tutorial setwall 1 -3 64 3 3 66 3");
        role("tutorial");
        hold(host, GLFW.GLFW_KEY_W, 20);
        assertEquals(1, Tutorial.area(me));
        GLFW.setKey(GLFW.GLFW_KEY_BACKSPACE, true);
        host.tick(1);
        assertTrue(frames(host, 1, 20).texts.contains("TUTORIAL SKIPPEN"));
        host.tick(100);
        GLFW.setKey(GLFW.GLFW_KEY_BACKSPACE, false);
        host.tick(3);
        assertFalse(Tutorial.is(me));
        assertTrue(Lobby.is(me));
    }

    @Test
    void aBuriedBodyAndABarrierAreWarnedAbout() {
        role("sucher");
        BlockPos at = me.blockPosition();
        host.server.overworld().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        host.server.overworld().setBlockAndUpdate(at.above(), Blocks.STONE.defaultBlockState());
        host.tick(2);
        assertTrue(frames(host, 1, 20).texts.contains("NICHT IN BLÖCKE BUGGEN"));
        host.server.overworld().setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        host.server.overworld().setBlockAndUpdate(at.above(), Blocks.AIR.defaultBlockState());
        host.tick(15);
        assertFalse(frames(host, 1, 20).texts.contains("NICHT IN BLÖCKE BUGGEN"));

        for (int y = 64; y < 67; y++) host.server.overworld().setBlockAndUpdate(at.offset(0, y - at.getY(), 2), Blocks.BARRIER.defaultBlockState());
        hold(host, GLFW.GLFW_KEY_W, 15);
        assertTrue(frames(host, 1, 20).texts.contains("Hier befindet sich eine Barriere"));
    }

    @Test
    void aSeekersShotShowsTheReloadBar() {
        role("sucher");
        Identifier bar = Identifier.parse("ken-chameleon:textures/gui/sucher/crosshair_attack_indicator_progress.png");
        assertFalse(frames(host, 1, 20).blits.contains(bar));
        pressButton(host, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(frames(host, 1, 20).blits.contains(bar));
        assertFalse(frames(host, 9, 100).blits.contains(bar));
    }

    @Test
    void deathFramesTheViewWithFourCorners() {
        role("verstecker");
        fromServer(host, me, new DeathPayload(true));
        GuiGraphicsExtractor f = frames(host, 4, 100);
        int w = f.guiWidth(), h = f.guiHeight();
        for (int[] corner : new int[][] {{18, 18}, {w - 18, 18}, {18, h - 18}, {w - 18, h - 18}}) {
            assertTrue(f.fills.stream().anyMatch(r -> (r[4] & 0xFFFFFF) == 0xFFFFFF && r[4] >>> 24 > 200
                    && Math.min(r[0], r[2]) <= corner[0] && Math.max(r[0], r[2]) >= corner[0]
                    && Math.min(r[1], r[3]) <= corner[1] && Math.max(r[1], r[3]) >= corner[1]));
        }
        fromServer(host, me, new DeathPayload(false));
        f = frames(host, 4, 100);
        assertTrue(f.fills.stream().noneMatch(r -> (r[4] & 0xFFFFFF) == 0xFFFFFF && r[4] >>> 24 > 200 && r[0] == 18 && r[1] == 18));
    }

    @Test
    void aHiderFeelsASeekerNearby() {
        role("verstecker");
        ServerPlayer seeker = joinAs(host, me, "Jaeger", "sucher");
        Identifier vignette = Identifier.parse("ken-chameleon:heartbeat_vignette");
        seeker.teleportTo(me.getX() + 30, me.getY(), me.getZ());
        host.tick(10);
        assertFalse(frames(host, 1, 20).blits.contains(vignette));
        seeker.teleportTo(me.getX() + 3, me.getY(), me.getZ());
        host.tick(10);
        assertTrue(frames(host, 1, 20).blits.contains(vignette));
        host.leave(seeker);
    }
}
