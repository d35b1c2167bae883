/*
 * Draws the scoreboard as a centered panel with three columns: seekers, hiders and found players.
 * The rows come from GameHud.ENTRIES. Any entry whose alive flag is false goes to the third column
 * whatever its role, and each column is sorted by points, highest first. The panel width follows
 * the screen width, and its height grows with the longest column up to what fits on screen;
 * overflow is summed up in a last line. active tells the caller whether there is anything to draw.
 */
package ken.chameleon.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Scoreboard (Tab): Rollen als Listen mit Kopf-Icons. */
public final class TabList {
    private static final String[] TITLES = {"Sucher", "Verstecker", "Gefunden"};
    private static final int[] ROLE = {0xFFD12B2D, 0xFF5FBF5A, 0xFF8A7A63};
    private static final int HUD_CLEARANCE = 32;
    private static final int SPINE = 3;

    private TabList() {}

    public static boolean active() {
        // Phase 0 hides the list even when entries remain.
        return GameHud.phase != 0 && !GameHud.ENTRIES.isEmpty();
    }

    public static void render(GuiGraphicsExtractor g, int screenWidth) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        List<List<GameHud.Entry>> cols = new ArrayList<>();
        for (int i = 0; i < 3; i++) cols.add(new ArrayList<>());
        for (GameHud.Entry e : GameHud.ENTRIES) {
            int c = !e.alive() ? 2 : (e.sucher() ? 0 : 1);
            cols.get(c).add(e);
        }
        for (List<GameHud.Entry> col : cols) {
            // Sorts in descending order because b is compared to a.
            col.sort((a, b) -> Integer.compare(b.points(), a.points()));
        }

        int margin = 10, pad = 5, colGap = 8;
        // zentriertes Panel; seine Hoehe waechst mit den Spielern
        int room = screenWidth - margin * 2 - pad * 2 - colGap * 2;
        // Column width stays between 60 and 88, e.g. screen width 320 gives room 274, 274/3 = 91,
        // so 88 and a panel 290 wide.
        int colW = Math.max(60, Math.min(88, room / 3));
        int width = colW * 3 + colGap * 2 + pad * 2;
        int top = 36;
        int chrome = 61; // Kopf, Spaltentitel und Raender
        int space = g.guiHeight() - top - margin - 4 - chrome;
        // Rows of 12 pixels that fit under the header, e.g. gui height 240 leaves 129 pixels,
        // which gives 10 rows.
        int maxRows = Math.max(1, space / 12);
        int rows = 1;
        // rows starts at 1 so that a scoreboard whose columns are all empty still has a line for
        // the dash.
        for (List<GameHud.Entry> col : cols) rows = Math.max(rows, Math.min(col.size(), maxRows));
        int listH = rows * 12;
        int height = chrome + listH;
        int left = (screenWidth - width) / 2;

        GuiStyle.panel(g, left, top, width, height, false);
        String title = GameHud.phase == 1 ? "VERSTECKEN LÄUFT"
                : GameHud.phase == 2 ? "DIE SUCHER SIND UNTERWEGS" : "RUNDE VORBEI";
        int y = top + GuiStyle.header(g, font, title, "", left + width / 2, top, width) + 5;

        for (int c = 0; c < 3; c++) {
            int x = left + pad + c * (colW + colGap);
            List<GameHud.Entry> col = cols.get(c);
            // Spaltentitel mit Anzahl
            String count = String.valueOf(col.size());
            int countW = font.width(count);
            GuiStyle.sectionSmall(g, font, TITLES[c], x, y, colW - countW - 4);
            g.text(font, count, x + colW - countW, y, 0xFFCBB894, true);
            int ly = y + GuiStyle.SECTION_S + 4;
            GuiStyle.inset(g, x, ly, colW, listH);
            // schmale Rollenleiste
            g.fill(x, ly, x + SPINE, ly + listH, ROLE[c]);

            if (col.isEmpty()) {
                String none = "—";
                g.text(font, none, x + (colW - font.width(none)) / 2, ly + 2, 0xFFCBB894, true);
            } else {
                // An overflowing column gives up its last row to the summary line, e.g. 15 entries
                // with maxRows 10 show 9 names and "+ 6 weitere".
                int shown = col.size() > maxRows ? maxRows - 1 : col.size();
                for (int i = 0; i < shown; i++) {
                    drawRow(g, font, col.get(i), x, ly + i * 12, ROLE[c], colW);
                }
                if (shown < col.size()) {
                    String rest = "+ " + (col.size() - shown) + " weitere";
                    g.text(font, GuiStyle.clip(font, rest, colW - 18), x + 4, ly + shown * 12 + 2, 0xFFCBB894, true);
                }
            }
        }
    }

    private static void drawRow(GuiGraphicsExtractor g, Font font, GameHud.Entry e, int x, int y, int role, int colW) {
        boolean alive = e.alive();
        int iconX = x + SPINE + 4; // rechts der Rollenleiste
        HeadIcons.draw(g, e.name(), iconX, y + 1, 10, role, alive ? 0xFFFFFFFF : 0xFF8A7A63);
        String points = String.valueOf(e.points());
        int pointsW = font.width(points);
        // Der Name wird vor der Punktzahl abgeschnitten
        int nameX = iconX + 10 + 4;
        int pointsX = x + colW - 4 - pointsW;
        // The name is clipped to end 4 pixels before the right-aligned points.
        int nameBudget = pointsX - 4 - nameX;
        int ty = y + 2;
        g.text(font, GuiStyle.clip(font, e.name(), nameBudget), nameX, ty,
                alive ? 0xFFF6E9D2 : 0xFFCBB894, true);
        g.text(font, points, pointsX, ty, alive ? 0xFFF2D64B : 0xFFCBB894, true);
    }
}
