/*
 * Tests the ready screen that opens for both players when a round is started. start sends the
 * admin's set-up action with map wald and a forced-role string, then the start action, and ticks
 * twice for the screen to arrive. In the first test the admin's wish and ready are clicked on the
 * client, while the second player's ready is sent straight from the server side; the phase must
 * then move to HIDE with the wished roles. The second test forces a role and checks that the
 * screen survives Esc and closing until the game is stopped.
 */
package ken.chameleon.client.gui;

import static ken.chameleon.client.Hands.click;
import static ken.chameleon.client.Hands.shows;
import static ken.chameleon.client.Hands.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.TestGame;
import ken.chameleon.client.Hands;
import ken.chameleon.game.GameLoop;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.GameReadyPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ready screen the server opens for every participant when a round is started. */
class ReadyGameScreenTest extends GameFixture {
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        Hands.skipTutorial(host, admin = host.join("Admin", true), gast = host.join("Gast", false));
        TestGame.map(host, admin, "wald");
        // The display name "Der Wald" is what the screen shows, not the map's key.
        host.command(admin, "/chameleon map name wald Der Wald");
    }

    private static void start(String forced) {
        // An empty string forces nobody; "Admin=1" forces the admin to Sucher, as the screen
        // reports later.
        host.send(admin, new GameActionPayload(1, 1, 10, 10, 0, 0, 0, "wald", forced));
        host.send(admin, GameActionPayload.simple(2));
        host.tick(2);
    }

    @Test
    void theWishAndReadyClickedDecideTheRoleWhenAllAreReady() {
        start("");
        assertInstanceOf(ReadyGameScreen.class, host.client.gui.screen());
        assertTrue(shows(host, "Der Wald"));
        // Counts ready players out of both participants.
        assertTrue(shows(host, "0 von 2 bereit"));
        click(host, widget(host, "Verstecker"));
        click(host, widget(host, "BEREIT"));
        host.tick(2);
        assertTrue(shows(host, "1 von 2 bereit"));
        // The second player receives the same ready count of 1.
        assertEquals(1, host.received(gast, GameReadyPayload.class).getLast().ready());
        // Once ready, the button turns into a disabled "Bereit!", so readiness can't be sent
        // twice.
        assertFalse(widget(host, "Bereit!").active);

        // The second player has no client here, so his ready goes in as a payload.
        host.send(gast, new GameActionPayload(3, 0, 0, 0, 0, 0, 0, "", ""));
        host.tick(2);
        // With both ready the round starts in HIDE, and the admin gets the role he wished.
        assertEquals(GameLoop.Phase.HIDE, GameLoop.phase());
        assertTrue(Verstecker.is(admin));
        assertTrue(Sucher.is(gast));
        // The screen closes when the round starts.
        assertNull(host.client.gui.screen());
        host.command(admin, "/chameleon game stop");
        host.tick(2);
    }

    @Test
    void aForcedRoleLocksTheWishAndTheScreenStaysUntilTheStartIsCalledOff() {
        start("Admin=1");
        assertTrue(shows(host, "DEINE ROLLE"));
        // With a forced role, the wish buttons such as "Egal" are disabled.
        assertFalse(widget(host, "Egal").active);
        ReadyGameScreen shown = (ReadyGameScreen) host.client.gui.screen();
        // 256 is the GLFW code of Esc; the screen must ignore it.
        host.client.keyboardHandler.press(256, true); // Esc
        host.client.keyboardHandler.press(256, false);
        assertEquals(shown, host.client.gui.screen());
        // Even a screen closed from code is opened again within one tick.
        host.client.setScreenAndShow(null);
        host.tick();
        assertInstanceOf(ReadyGameScreen.class, host.client.gui.screen());
        click(host, widget(host, "BEREIT"));
        host.tick(2);
        assertTrue(shows(host, "Rolle steht fest: Sucher"));

        // Calling off the start returns to IDLE and removes the screen.
        host.command(admin, "/chameleon game stop");
        host.tick(2);
        assertEquals(GameLoop.Phase.IDLE, GameLoop.phase());
        assertNull(host.client.gui.screen());
    }
}
