/*
 * Drives the admin's round set-up through real mouse clicks and checks what reaches the server.
 * openMenu taps M and waits one tick for the server to open AdminGameScreen. The tests then click
 * sliders and widgets found by their text, and check GameData, the READY phase and the payload
 * sent to the second player. The map picker test relies on the seven maps registered in boot, in
 * that order.
 */
package ken.chameleon.client.gui;

import static ken.chameleon.client.Hands.click;
import static ken.chameleon.client.Hands.fromServer;
import static ken.chameleon.client.Hands.shows;
import static ken.chameleon.client.Hands.tap;
import static ken.chameleon.client.Hands.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.TestGame;
import ken.chameleon.client.Hands;
import ken.chameleon.client.MapImages;
import ken.chameleon.game.GameData;
import ken.chameleon.game.GameLoop;
import ken.chameleon.network.GameReadyPayload;
import ken.chameleon.network.MapImagePayload;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The admin's round set-up, opened by the server when the op presses M, and its map list. */
class AdminGameScreenTest extends GameFixture {
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        Hands.skipTutorial(host, admin = host.join("Admin", true), gast = host.join("Gast", false));
        for (String map : List.of("wald", "berg", "see", "au", "moor", "heide", "dorf")) TestGame.map(host, admin, map);
    }

    /**
     * The M key goes to the server, which opens the screen; one tick covers that round trip, and
     * assertInstanceOf both checks the screen and casts it.
     */
    private static AdminGameScreen openMenu() {
        tap(host, GLFW.GLFW_KEY_M);
        host.tick();
        return assertInstanceOf(AdminGameScreen.class, host.client.gui.screen());
    }

    /**
     * The list keeps the screen's child order, so the indexes used below pick sliders by position.
     */
    private static List<AbstractWidget> sliders() {
        return host.client.gui.screen().children().stream().filter(c -> c instanceof StyledSlider).map(c -> (AbstractWidget) c).toList();
    }

    @Test
    void theSettingsClickedReachTheServerAndStartOpensTheReadyPhase() {
        openMenu();
        AbstractWidget hide = sliders().get(1), whistle = sliders().get(3);
        // One pixel inside the right end of the first slider sets 600 seconds; the middle of the
        // other sets 150.
        click(host, hide.getX() + hide.getWidth() - 1, hide.getY() + 9);
        click(host, whistle.getX() + whistle.getWidth() / 2.0, whistle.getY() + 9);
        click(host, widget(host, "Zeit: Tag"));
        click(host, widget(host, "Wetter: Klar"));
        click(host, widget(host, "Rollen forcen [+]"));
        // Clicked after the forced-roles panel is opened, which cycles the second player's forced
        // role from 0 to 1.
        click(host, widget(host, "Gast"));
        host.tick();
        assertEquals(600, GameData.hideTimeSec);
        assertEquals(150, GameData.autoWhistleSec);
        assertEquals(1, GameData.dayTimeIdx);
        assertEquals(1, GameData.weatherIdx);

        click(host, widget(host, "RUNDE STARTEN"));
        host.tick(2);
        assertEquals(GameLoop.Phase.READY, GameLoop.phase());
        // Gast was forced to Sucher in the side panel (0 -> 1)
        GameReadyPayload ready = host.received(gast, GameReadyPayload.class).getLast();
        assertEquals(1, ready.forced());
        assertInstanceOf(ReadyGameScreen.class, host.client.gui.screen());
        host.command(admin, "/chameleon game stop");
        host.tick(2);
    }

    @Test
    void theMapListMarksMapsWithoutPictureScrollsCancelsAndChooses() {
        // Gives only berg a picture, a blank 320x180 image, so the other listed maps show "?"
        // instead.
        fromServer(host, admin, new MapImagePayload("berg", 0, 1, MapImages.pack(new NativeImage(320, 180, false))));
        openMenu();
        String map = widget(host, "Map: ").getMessage().getString();
        click(host, widget(host, "Map: "));
        assertInstanceOf(MapSelectScreen.class, host.client.gui.screen());
        host.tick();
        // five rows fit: wald, berg, see, au, moor; all but berg lack a picture
        assertEquals(4, host.client.gui.lastFrame().texts.stream().filter("?"::equals).count());
        // Rows are 18 GUI pixels high and sit above the button with a 10 px gap, five of them.
        // firstRow is the middle of the top row: the button's y minus 10, minus 90, plus 9.
        AbstractWidget choose = widget(host, "Auswählen");
        double rowX = choose.getX() + 20, firstRow = choose.getY() - 10 - 5 * 18 + 9;

        // The mouse handler takes window pixels, three per GUI pixel here, while click takes GUI
        // coordinates.
        host.client.mouseHandler.moveTo(rowX * 3, firstRow * 3);
        // Two notches down move the list by two rows. Row 4 then holds the seventh map: index 4
        // plus 2 is 6, which is dorf.
        host.client.mouseHandler.scroll(-1);
        host.client.mouseHandler.scroll(-1);
        click(host, rowX, firstRow + 4 * 18);
        host.tick();
        assertTrue(shows(host, "dorf"));
        // Cancel returns to the set-up screen, and looking up the old label shows the map did not
        // change.
        click(host, widget(host, "Abbrechen"));
        assertInstanceOf(AdminGameScreen.class, host.client.gui.screen());
        widget(host, map);

        // The reopened list starts at the top again, so row 1 is berg.
        click(host, widget(host, "Map: "));
        click(host, rowX, firstRow + 18);
        click(host, widget(host, "Auswählen"));
        widget(host, "Map: berg");
        host.tick();
        assertEquals("berg", GameData.mapName);
        // Closes the screen, so the next test starts without it.
        host.client.setScreenAndShow(null);
    }
}
