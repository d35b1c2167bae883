package ken.chameleon.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Sofortbild mit hellem Rand, unten etwas breiter mit Titel. Alle Maße
 * ergeben sich aus der übergebenen Breite.
 */
public final class Polaroid {

    /** Höhe zu Breite des Fotos (4:3 quer). */
    public static final float PHOTO_ASPECT = 0.75f;

    private static final int PAPER = 0xFFFCF6E9;
    private static final int PAPER_SHADE = 0xFFE9DDC3;
    private static final int PAPER_EDGE = 0xFFB9A47C;
    private static final int FRAME_EDGE = 0xFF241A0F;
    private static final int TITLE = 0xFF3E2C18;

    /** Akzentfarbe für die Auswahl. */
    public static final int SELECT = 0xFF63DE52;

    private Polaroid() {}

    /** Heller Rand ringsum, relativ zur Gesamtbreite. */
    public static int border(int w) {
        // Example: w 228 gives round(11.4) = 11 px.
        return Math.max(3, Math.round(w * 0.05f));
    }

    /** Höhe des breiteren Titel-Streifens unter dem Bild. */
    public static int foot(int w) {
        // Example: w 228 gives round(45.6) = 46 px.
        return Math.max(12, Math.round(w * 0.20f));
    }

    /** Gesamthöhe für eine Gesamtbreite. */
    public static int height(int w) {
        int border = border(w);
        // Example: w 228 gives 11 + round(206 * 0.75) + 46 = 11 + 155 + 46 = 212.
        return border + Math.round((w - 2 * border) * PHOTO_ASPECT) + foot(w);
    }

    /**
     * Gerahmtes Bild: fester Schatten, Bild ({@code photo}, {@code texW} x
     * {@code texH} groß) oder Platzhalter, Titel und ein farbiger Rahmen in
     * {@code outline}. 0 heißt: kein Rahmen.
     */
    public static void draw(GuiGraphicsExtractor g, Font font, Identifier photo, int texW, int texH,
                            String name, int x, int y, int w, int outline, float alpha) {
        int border = border(w);
        int foot = foot(w);
        int photoW = w - 2 * border;
        // Same arithmetic as height(), so the drawn card matches the space callers reserved.
        int photoH = Math.round(photoW * PHOTO_ASPECT);
        int h = border + photoH + foot;

        // flacher Schatten statt weicher Wolke
        g.fill(x + 2, y + h, x + w + 4, y + h + 3, withAlpha(0x50000000, alpha));
        g.fill(x + w, y + 2, x + w + 3, y + h + 3, withAlpha(0x50000000, alpha));
        g.fill(x + 4, y + h + 3, x + w + 6, y + h + 5, withAlpha(0x24000000, alpha));
        g.fill(x + w + 3, y + 4, x + w + 5, y + h + 5, withAlpha(0x24000000, alpha));

        // The 1 px edge lies outside x..x+w, so the card covers w + 2 px.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(PAPER_EDGE, alpha));
        g.fillGradient(x, y, x + w, y + h, withAlpha(PAPER, alpha), withAlpha(PAPER_SHADE, alpha));
        g.fill(x, y, x + w, y + 1, withAlpha(0x50FFFFFF, alpha));
        g.fill(x, y + h - 1, x + w, y + h, withAlpha(0x1E000000, alpha));

        int photoX = x + border;
        int photoY = y + border;
        g.fill(photoX - 1, photoY - 1, photoX + photoW + 1, photoY + photoH + 1, withAlpha(FRAME_EDGE, alpha));
        // A placeholder gradient is drawn when there is no texture or the given size is not
        // positive.
        if (photo != null && texW > 0 && texH > 0) {
            // The whole texW x texH region is drawn into photoW x photoH. A texture with a
            // different aspect ratio is stretched.
            g.blit(RenderPipelines.GUI_TEXTURED, photo, photoX, photoY,
                    0, 0, photoW, photoH, texW, texH, texW, texH, withAlpha(0xFFFFFFFF, alpha));
        } else {
            g.fillGradient(photoX, photoY, photoX + photoW, photoY + photoH,
                    withAlpha(0xFF2A2016, alpha), withAlpha(0xFF120C07, alpha));
        }
        // dunkle Kanten oben und links, damit das Bild im Papier eingelassen wirkt
        g.fill(photoX, photoY, photoX + photoW, photoY + 1, withAlpha(0x33000000, alpha));
        g.fill(photoX, photoY + 1, photoX + photoW, photoY + 2, withAlpha(0x18000000, alpha));
        g.fill(photoX, photoY, photoX + 1, photoY + photoH, withAlpha(0x22000000, alpha));
        int footTop = y + border + photoH;
        String line = GuiStyle.clip(font, name, w - 8);
        int tx = x + (w - font.width(line)) / 2;
        // Centres the 8 px text line in the foot, then moves it 1 px lower.
        int ty = footTop + (foot - 8) / 2 + 1;
        // Titel dunkel, bei Rahmen leicht in dessen Farbe getönt
        int ink = outline != 0 ? GuiStyle.mix(TITLE, outline, 0.55f) : TITLE;
        g.text(font, line, tx, ty, withAlpha(ink, alpha), false);

        // Rahmen zuletzt: drei Linien von innen nach außen, nach außen
        // schwächer - ein Leuchten statt einer flachen Linie.
        if (outline != 0) {
            ring(g, x - 2, y - 2, w + 4, h + 4, withAlpha(outline, alpha));
            // The outer rings keep the outline's RGB but replace its alpha with 0x60 and 0x28
            // before the fade is applied.
            ring(g, x - 3, y - 3, w + 6, h + 6, withAlpha((outline & 0x00FFFFFF) | 0x60000000, alpha));
            ring(g, x - 4, y - 4, w + 8, h + 8, withAlpha((outline & 0x00FFFFFF) | 0x28000000, alpha));
        }
    }

    /** 1 px breiter rechteckiger Rahmen. */
    private static void ring(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Scales the colour's own alpha byte by alpha clamped to 0..1, leaving RGB unchanged. Example:
     * 0x50 at 0.5 gives 0x28.
     */
    public static int withAlpha(int argb, float alpha) {
        // The shift binds tighter than &, so this reads the top byte.
        int base = argb >>> 24 & 0xFF;
        int scaled = Math.round(base * Math.max(0, Math.min(1, alpha)));
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }
}
