package ken.chameleon.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Animiertes Scoreboard am rechten Rand, nach Punkten sortiert.
 *  Fährt in echter Zeit vollständig in den Bildschirm hinein und wieder hinaus. */
public final class Sidebar {
    private Sidebar() {}

    /** Scoreboard ein-/ausklappen. */
    public static void toggle() { open = !open; }
    /** Vom Spieler gewünschter Zustand. */
    private static boolean open = true;
    /** 0 = eingefahren, 1 = voll ausgefahren. */
    private static float t;
    // Dauer in Sekunden: Öffnen etwas langsamer, Schließen flink.
    private static final float DUR_IN = 0.34f, DUR_OUT = 0.22f;
    private static final float OVERSHOOT = 5f; // Nachschwingen beim Öffnen (Pixel)
    private static long lastNanos;

    private static final int MAX_ROWS = 8; // mehr → "+ N weitere"
    private static final int ROW_INSET = 3;

    public static void render(GuiGraphicsExtractor g) {
        var mc = Minecraft.getInstance();
        boolean avail = GameHud.phase != 0 && !GameHud.ENTRIES.isEmpty() && mc.gui.screen() == null;
        // Zeitbasierte Animation (frame-ratenunabhängig), Zeitschritt auf 0,1 s begrenzt
        long now = System.nanoTime();
        // The first frame assumes about 16 ms. The 0.1 s cap stops a long stall from jumping the
        // animation. Opening at 16 ms per frame adds about 0.047 per frame.
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        boolean wantOpen = open && avail;
        t += wantOpen ? dt / DUR_IN : -dt / DUR_OUT;
        t = Math.max(0f, Math.min(1f, t));
        // A fully retracted board draws nothing, but lastNanos has already been updated above.
        if (t <= 0.001f) return;
        Font f = mc.font;

        // Ziel-Geometrie im Brett-Raum (rechter Rand = Anker)
        int chrome = 25, maxRows = GuiStyle.clamp((g.guiHeight() - 28 - chrome) / 10, 1, MAX_ROWS);
        List<GameHud.Entry> sorted = new ArrayList<>(GameHud.ENTRIES);
        // Highest points come first. List.sort is stable, so ties keep the order of ENTRIES.
        sorted.sort((a, b) -> Integer.compare(b.points(), a.points()));
        boolean more = sorted.size() > maxRows;
        // One row goes to the "+ N weitere" line. With maxRows 1 only that line is shown.
        List<GameHud.Entry> shown = more ? sorted.subList(0, maxRows - 1) : sorted;
        int need = 0;
        for (GameHud.Entry e : shown)
            need = Math.max(need, 12 + f.width(e.name()) + 4 + f.width(String.valueOf(e.points())));
        if (more) need = Math.max(need, f.width("+ " + (sorted.size() - shown.size()) + " weitere"));
        need = Math.max(need, f.width("SCOREBOARD") + 4);                                           // Headertitel nicht abschneiden
        int boardW = GuiStyle.clamp(need + 16 + 4, GuiStyle.W_SIDE, Math.min(220, g.guiWidth() / 2));
        int rows = shown.size() + (more ? 1 : 0);
        int listH = rows * 10;                                    // 10 px je Zeile
        int height = chrome + listH;
        int sw = g.guiWidth(), th = Math.max(14, (g.guiHeight() - height) / 2);

        // Quintic-Smootherstep + Nachschwingen, reine Position um einen fixen Anker
        float e = t * t * t * (t * (t * 6 - 15) + 10);             // Quintic: weicher Start UND sanfter Ausläufer
        float openX = sw - 10 - 4 - boardW;                        // ausgefahren
        float closedX = sw + 4;                                         // eingefahren (knapp hinter dem Rand)
        float ax = closedX + (openX - closedX) * e;                         // nur Position, keine Skala
        // A half sine over t 0.55..1 carries the board up to 5 px past its rest position at t ≈
        // 0.78 and back to 0 at t = 1.
        if (wantOpen && t > 0.55f && t < 1f) {                     // nur beim Öffnen, kurz über den Ruhepunkt hinaus
            float k = (t - 0.55f) / 0.45f;
            ax -= OVERSHOOT * (float) Math.sin(k * Math.PI);
        }
        int bx = Math.round(ax);

        // Reaches full opacity at e = 0.8.
        float opacity = Math.min(1f, e * 1.25f);                   // Deckkraft des Boards während der Animation

        // --- Board ---
        GuiStyle.panel(g, bx, th, boardW, height, false);

        // --- Header + Spielerzeilen ---
        int rx = bx + 5, rw = boardW - 10;
        String title = "Scoreboard";
        GuiStyle.sectionSmall(g, f, title, rx, th + 5, rw);
        int oy = th + 5 + GuiStyle.SECTION_S + 4;                                 // unter der Section
        GuiStyle.inset(g, rx, oy, rw, listH);

        // The own row is matched by exact name. Without a player no row is highlighted.
        String me = mc.player == null ? "" : mc.player.getName().getString();
        int y = oy;
        for (GameHud.Entry entry : shown) { drawRow(g, f, entry, rx, y, rw, entry.name().equals(me)); y += 10; }
        if (more) g.text(f, "+ " + (sorted.size() - shown.size()) + " weitere", rx + ROW_INSET, y + 1, GuiStyle.TEXT_DIM, true);

        // Black overlay 4 px larger than the board on each side. At opacity 0.5 its alpha is 128.
        int fade = Math.round((1f - opacity) * 255);                // dunkelt während der Animation ab
        if (fade > 0) g.fill(bx - 4, th - 4, bx + boardW + 4, th + height + 4, fade << 24);
    }

    /** Kompakte Punkte-Zeile: Kopf → Name → „Punkte" rechtsbündig. */
    private static void drawRow(GuiGraphicsExtractor g, Font f, GameHud.Entry e, int rx, int y, int rw, boolean me) {
        boolean alive = e.alive();
        // Eigene Zeile: Hintergrundstreifen + helle Oberkante
        if (me) g.fill(rx, y, rx + rw, y + 10, 0xFF74593A);
        if (me) g.fill(rx, y, rx + rw, y + 1, 0x18FFFFFF);
        int role = !alive ? GuiStyle.DEAD : e.sucher() ? GuiStyle.SEEKER : GuiStyle.HIDER, h = 8;
        int px = rx + ROW_INSET;
        HeadIcons.draw(g, e.name(), px, y + 1, h, role, alive ? 0xFFFFFFFF : GuiStyle.DEAD); // Player-Kopf, tot = grau
        String pts = String.valueOf(e.points());
        int pw = f.width(pts);
        int nx = px + h + 4;
        int pointsX = rx + rw - ROW_INSET - pw;
        int ty = y + 1;
        g.text(f, e.name(), nx, ty, alive ? GuiStyle.TEXT : GuiStyle.TEXT_DIM, true);
        g.text(f, pts, pointsX, ty, alive ? GuiStyle.GOLD : GuiStyle.TEXT_DIM, true);
    }
}
