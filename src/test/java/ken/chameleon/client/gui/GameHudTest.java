package ken.chameleon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.nio.file.Path;
import java.util.List;
import ken.chameleon.network.CloneStatePayload;
import ken.chameleon.network.GameHudPayload;
import ken.chameleon.network.GameMessagePayload;
import ken.chameleon.network.TutorialPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The round HUD the server feeds: timer and faces, the scoreboard, the tab list, telegrams and clones. */
class GameHudTest {
    @TempDir
    static Path dir;
    static Start host;
    static ServerPlayer me;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
        me = host.join("Admin", true);
        host.command(me, "/chameleon player add Admin verstecker");
        host.tick(3);
    }

    /** The next frames, drawn {@code ms} apart in real time (the HUD animates over real time). */
    private static GuiGraphicsExtractor frames(int n, int ms) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(ms);
            host.tick();
        }
        return host.client.gui.lastFrame();
    }

    @Test
    void aRoundShowsTimerFacesScoreboardAndTabList() throws InterruptedException {
        ServerPlayNetworking.send(me, new GameHudPayload(1, 125, "Anna:0:1:5\nBert:1:1:9\nCarl:0:0:2:12\nkaputt"));
        host.tick(2);
        GuiGraphicsExtractor f = frames(1, 20);
        // timer 2:05, one big glyph each
        assertTrue(f.texts.containsAll(List.of("2", ":", "0", "5")));
        // Carl is offline: his face carries the grace seconds; dead, so a skull
        assertTrue(f.texts.contains("12"));
        assertTrue(f.blits.contains(Identifier.parse("ken-chameleon:textures/gui/hud/skull.png")));
        assertTrue(f.blits.contains(Identifier.parse("ken-chameleon:textures/gui/hud/shotgun.png")));
        // the scoreboard, highest points first
        List<String> board = f.texts.subList(f.texts.indexOf("SCOREBOARD"), f.texts.size());
        assertTrue(board.indexOf("Bert") < board.indexOf("Anna") && board.indexOf("Anna") < board.indexOf("Carl"));
        // the tab list in three columns, the dead hider under "Gefunden"
        assertTrue(f.texts.containsAll(List.of("§lVERSTECKEN LÄUFT", "SUCHER", "VERSTECKER", "GEFUNDEN")));
        assertFalse(f.texts.stream().anyMatch(t -> t.contains("kaputt")));

        GLFW.setKey(GLFW.GLFW_KEY_L, true);
        host.tick();
        GLFW.setKey(GLFW.GLFW_KEY_L, false);
        f = frames(4, 100);
        assertFalse(f.texts.contains("SCOREBOARD"));
        assertTrue(f.texts.contains("SUCHER"));
        GLFW.setKey(GLFW.GLFW_KEY_L, true);
        host.tick();
        GLFW.setKey(GLFW.GLFW_KEY_L, false);

        ServerPlayNetworking.send(me, new GameHudPayload(0, 0, ""));
        host.tick(2);
        f = frames(4, 100);
        assertFalse(f.texts.contains(":") || f.texts.contains("SCOREBOARD") || f.texts.contains("SUCHER"));
    }

    @Test
    void aTelegramKeepsItsFrameWhenOnlyTheNumberChanges() throws InterruptedException {
        ServerPlayNetworking.send(me, new GameMessagePayload("§eNoch 10 Sekunden", "Lauft!", 30));
        host.tick(2);
        List<String> t = frames(1, 60).texts;
        assertTrue(t.containsAll(List.of("§eNoch ", "§e10", "§e Sekunden", "Lauft!")));
        ServerPlayNetworking.send(me, new GameMessagePayload("§eNoch 9 Sekunden", "Lauft!", 30));
        host.tick(2);
        // the old number shrinks away (in 0.15 s) while the new one grows in
        t = frames(1, 20).texts;
        assertTrue(t.containsAll(List.of("§eNoch ", "§e10", "§e9")));
        t = frames(1, 300).texts;
        assertTrue(t.contains("§e9") && !t.contains("§e10"));
    }

    @Test
    void theCloneMagazineShowsForHidersFromTutorialSectionFour() throws InterruptedException {
        ServerPlayNetworking.send(me, new CloneStatePayload(1, 3, 1, 7));
        host.tick(2);
        assertTrue(frames(1, 20).texts.contains("Klon in 7s"));
        ServerPlayNetworking.send(me, new CloneStatePayload(3, 3, 0, 0));
        host.tick(2);
        assertTrue(frames(1, 20).texts.contains("Klone voll"));

        ServerPlayNetworking.send(me, new TutorialPayload(3, 0, false, 0, 0, 0, List.of()));
        host.tick(2);
        assertFalse(frames(1, 20).texts.contains("Klone voll"));
        ServerPlayNetworking.send(me, new TutorialPayload(4, 0, false, 0, 0, 0, List.of()));
        host.tick(2);
        assertTrue(frames(1, 20).texts.contains("Klone voll"));
        ServerPlayNetworking.send(me, new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
        host.tick(2);
    }

    @Test
    void facesAreBuiltFromTheDefaultSkinWithoutAnyDownload() throws InterruptedException {
        ServerPlayNetworking.send(me, new GameHudPayload(2, 60, "Dora:0:1:0\nAdmin:1:1:0"));
        host.tick(2);
        List<Identifier> blits = frames(1, 20).blits;
        // offline names and listed players alike take the default skin from the resources
        for (String face : List.of("head/dora_", "head/admin_")) {
            assertTrue(blits.stream().anyMatch(id -> id.getPath().startsWith(face) && id.getPath().endsWith("/base")));
            assertTrue(blits.stream().anyMatch(id -> id.getPath().startsWith(face) && id.getPath().endsWith("/outline")));
        }
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(th -> th.getName().equals("chameleon-skin")));
        ServerPlayNetworking.send(me, new GameHudPayload(0, 0, ""));
        host.tick(2);
    }
}
