/*
 * Tests the menu of a running round. roundWithMenu starts a round with forced roles, ticks past
 * the opening transition into HIDE, taps M and expects the server to open RoundMenuScreen. The
 * first test clicks pause and resume, the phase extension, role changes and the skip, and checks
 * the results on the server and in the client's GamePause and GameHud. The second checks that
 * ending the round returns to IDLE and closes the menu.
 */
package ken.chameleon.client.gui;

import static ken.chameleon.client.Hands.click;
import static ken.chameleon.client.Hands.tap;
import static ken.chameleon.client.Hands.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.client.GamePause;
import ken.chameleon.client.Hands;
import ken.chameleon.game.DeathMode;
import ken.chameleon.game.GameData;
import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Sucher;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The menu of a running round, opened by the server when the op presses M. */
class RoundMenuScreenTest extends GameFixture {
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        Hands.skipTutorial(host, admin = host.join("Admin", true), gast = host.join("Gast", false));
    }

    /** A round in HIDE (the server holds it for the opening transition first), with the menu open. */
    private static RoundMenuScreen roundWithMenu() {
        // Forced roles are given one per line as name=role.
        Hands.round(host, admin, "Admin=1\nGast=2", admin, gast);
        // 120 ticks let the opening transition finish before the round can reach HIDE.
        host.tick(120);
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        tap(host, GLFW.GLFW_KEY_M);
        host.tick();
        return assertInstanceOf(RoundMenuScreen.class, host.client.gui.screen());
    }

    @Test
    void pauseExtendRolesAndSkipReachTheServer() {
        RoundMenuScreen menu = roundWithMenu();
        click(host, widget(host, "PAUSE"));
        host.tick(2);
        assertTrue(GameLoop.isPaused());
        // The pause reaches the client as well, not just the server's loop.
        assertTrue(GamePause.active());
        click(host, widget(host, "WEITER"));
        host.tick(2);
        assertFalse(GameLoop.isPaused());

        int hide = GameData.hideTimeSec;
        click(host, widget(host, "PHASE VERLÄNGERN"));
        host.tick();
        // One click of the extension adds 60 seconds to the hide time.
        assertEquals(hide + 60, GameData.hideTimeSec);

        click(host, widget(host, "Spieler [+]"));
        click(host, widget(host, "Gast"));
        host.tick(2);
        // The first click on the player makes him Sucher, and the second below moves him on to
        // DeathMode.
        assertTrue(Sucher.is(gast));
        click(host, widget(host, "Gast"));
        host.tick(2);
        assertTrue(DeathMode.is(gast));
        // The menu sent again after the change updates the open instance instead of opening a new
        // one.
        assertEquals(menu, host.client.gui.screen()); // the re-sent menu updates the open one

        click(host, widget(host, "VERSTECKEN SKIPPEN"));
        // The skip closes the menu at once, before any tick.
        assertNull(host.client.gui.screen());
        host.tick(21);
        // About a second after the skip, at most 5 seconds of the phase are left.
        assertTrue(GameHud.secondsLeft <= 5, "seconds left " + GameHud.secondsLeft);
        host.command(admin, "/chameleon game stop");
        host.tick(2);
    }

    @Test
    void stopEndsTheRound() {
        roundWithMenu();
        click(host, widget(host, "RUNDE BEENDEN"));
        host.tick();
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        // Ending the round closes the menu as well.
        assertNull(host.client.gui.screen());
    }
}
