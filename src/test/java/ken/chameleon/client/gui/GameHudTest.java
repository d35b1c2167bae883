/*
 * Feeds the round HUD with payloads as the server would send them, then reads the text and texture
 * lists of rendered frames from Hands.frames. The tests cover the timer, faces, scoreboard and tab
 * list built from GameHudPayload rows, a telegram whose number swaps with an animation, the clone
 * counter gated by tutorial section, and head textures made from the default skin. The client
 * state lasts across the tests, so several of them end by sending an empty HUD or a tutorial
 * section of -1.
 */
package ken.chameleon.client.gui;

import static ken.chameleon.client.Hands.frames;
import static ken.chameleon.client.Hands.fromServer;
import static ken.chameleon.client.Hands.hold;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.network.CloneStatePayload;
import ken.chameleon.network.GameHudPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.TutorialPayload;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The round HUD the server feeds: timer and faces, the scoreboard, the tab list, telegrams and clones. */
class GameHudTest extends GameFixture {
    static ServerPlayer me;

    @BeforeAll
    static void boot() {
        me = host.join("Admin", true);
        host.command(me, "/chameleon player add Admin verstecker");
        host.tick(3);
    }

    @Test
    void aRoundShowsTimerFacesScoreboardAndTabList() {
        // Rows are separated by newlines and their fields by colons; 125 seconds shows as 2:05.
        // The last row has no fields at all.
        fromServer(host, me, new GameHudPayload(1, 125, "Anna:0:1:5\nBert:1:1:9\nCarl:0:0:2:12\nkaputt"));
        GuiGraphicsExtractor f = frames(host, 1, 20);
        // timer 2:05, one big glyph each
        assertTrue(f.texts.containsAll(List.of("2", ":", "0", "5")));
        // Carl is offline: his face carries the grace seconds; dead, so a skull
        assertTrue(f.texts.contains("12"));
        // The skull marks a dead player, and the shotgun texture must be drawn as well.
        assertTrue(f.blits.contains(Identifier.parse("ken-chameleon:textures/gui/hud/skull.png")));
        assertTrue(f.blits.contains(Identifier.parse("ken-chameleon:textures/gui/hud/shotgun.png")));
        // the scoreboard, highest points first
        List<String> board = f.texts.subList(f.texts.indexOf("SCOREBOARD"), f.texts.size());
        // The slice starts at the SCOREBOARD header, so the names compared are the board's and not
        // the tab list's.
        assertTrue(board.indexOf("Bert") < board.indexOf("Anna") && board.indexOf("Anna") < board.indexOf("Carl"));
        // the tab list in three columns, the dead hider under "Gefunden"
        assertTrue(f.texts.containsAll(List.of("§lVERSTECKEN LÄUFT", "SUCHER", "VERSTECKER", "GEFUNDEN")));
        // The row without fields must be dropped, not drawn.
        assertFalse(f.texts.stream().anyMatch(t -> t.contains("kaputt")));

        // L hides the scoreboard while the tab list stays; the second press below turns it back.
        hold(host, GLFW.GLFW_KEY_L, 1);
        f = frames(host, 4, 100);
        assertFalse(f.texts.contains("SCOREBOARD"));
        assertTrue(f.texts.contains("SUCHER"));
        hold(host, GLFW.GLFW_KEY_L, 1);

        // An empty payload clears the timer, the scoreboard and the tab list together.
        fromServer(host, me, new GameHudPayload(0, 0, ""));
        f = frames(host, 4, 100);
        assertFalse(f.texts.contains(":") || f.texts.contains("SCOREBOARD") || f.texts.contains("SUCHER"));
    }

    @Test
    void aTelegramKeepsItsFrameWhenOnlyTheNumberChanges() {
        // The telegram is split into prefix, number and suffix, each carrying the colour code, so
        // the number can change on its own.
        fromServer(host, me, new GameMessagePayload("§eNoch 10 Sekunden", "Lauft!", 30));
        List<String> t = frames(host, 1, 60).texts;
        assertTrue(t.containsAll(List.of("§eNoch ", "§e10", "§e Sekunden", "Lauft!")));
        // Only the number differs from the last telegram, which keeps the frame and swaps just the
        // number.
        fromServer(host, me, new GameMessagePayload("§eNoch 9 Sekunden", "Lauft!", 30));
        // the old number shrinks away (in 0.15 s) while the new one grows in
        t = frames(host, 1, 20).texts;
        // 20 ms in, both numbers are drawn during the 0.15 s swap; by 300 ms only the new one
        // remains.
        assertTrue(t.containsAll(List.of("§eNoch ", "§e10", "§e9")));
        t = frames(host, 1, 300).texts;
        assertTrue(t.contains("§e9") && !t.contains("§e10"));
    }

    @Test
    void theCloneMagazineShowsForHidersFromTutorialSectionFour() {
        // A pending clone shows its countdown, and a full magazine shows "Klone voll".
        fromServer(host, me, new CloneStatePayload(1, 3, 1, 7));
        assertTrue(frames(host, 1, 20).texts.contains("Klon in 7s"));
        fromServer(host, me, new CloneStatePayload(3, 3, 0, 0));
        assertTrue(frames(host, 1, 20).texts.contains("Klone voll"));

        // Tutorial section 3 hides the counter and section 4 shows it again; the final -1 leaves
        // the tutorial state for the other tests.
        fromServer(host, me, new TutorialPayload(3, 0, false, 0, 0, 0, List.of()));
        assertFalse(frames(host, 1, 20).texts.contains("Klone voll"));
        fromServer(host, me, new TutorialPayload(4, 0, false, 0, 0, 0, List.of()));
        assertTrue(frames(host, 1, 20).texts.contains("Klone voll"));
        fromServer(host, me, new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
    }

    @Test
    void facesAreBuiltFromTheDefaultSkinWithoutAnyDownload() {
        // One name that never joined and the joined admin: both must get faces.
        fromServer(host, me, new GameHudPayload(2, 60, "Dora:0:1:0\nAdmin:1:1:0"));
        List<Identifier> blits = frames(host, 1, 20).blits;
        // offline names and listed players alike take the default skin from the resources
        for (String face : List.of("head/dora_", "head/admin_")) {
            // Each face is drawn from a base and an outline texture under a lowercase path that
            // starts with the name.
            assertTrue(blits.stream().anyMatch(id -> id.getPath().startsWith(face) && id.getPath().endsWith("/base")));
            assertTrue(blits.stream().anyMatch(id -> id.getPath().startsWith(face) && id.getPath().endsWith("/outline")));
        }
        // No thread named chameleon-skin exists, which shows that no skin download ran.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(th -> th.getName().equals("chameleon-skin")));
        // Clears the HUD for the other tests.
        fromServer(host, me, new GameHudPayload(0, 0, ""));
    }
}
