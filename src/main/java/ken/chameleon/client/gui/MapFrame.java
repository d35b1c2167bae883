package ken.chameleon.client.gui;

import ken.chameleon.client.MapImages;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * MapFrame – Rahmen des Kartenbildes im Lobbyfenster.
 *
 * Ein dunkler Bilderrahmen mit Schattenkante oben/links und Lichtkante
 * unten/rechts, darin ein dunkler Passepartout-Streifen, eine leichte
 * Innenschattierung und zwei Klebestreifen an den Ecken.
 *
 * Ohne ermitteltes Bild steht statt der Karte ein dezent gemusterter Platzhalter.
 */
public final class MapFrame
{
    /** Staerke des Rahmens um die Karte. */
    public static final int BORDER = 3;

    private MapFrame() { }

    /** Hoehe fuer eine gewuenschte Breite: die Kartenproportion 16:9. */
    public static int height(int width)
    {
        // The multiply happens in int before the float divide: width 160 gives 28800 / 320 = 90.
        return Math.round(width * 180 / 320f);
    }

    /**
     * Zeichnet den Rahmen inklusive Bild bei (x, y) mit der Groesse (w, h).
     */
    public static void draw(GuiGraphicsExtractor g, Font font, String map, int x, int y, int w, int h)
    {
        // The same size always yields the same seed, so tape and placeholder strokes do not jump
        // between frames.
        int seed = w * 131 + h; // dh. stabile Zufallsrauhigkeit je Bildgroesse
        // Rahmengrund.
        int fill = 0xFF2C2013;
        g.fill(x - BORDER, y - BORDER, x + w + BORDER, y + h + BORDER, fill);

        // Schattenkante oben/links.
        int shadow1 = GuiStyle.mix(0xFF57402A, 0xFF000000, 0.45F);
        int shadow2 = GuiStyle.mix(0xFF57402A, 0xFF000000, 0.28F);
        int light1 = GuiStyle.mix(0xFF87663F, 0xFFFFFFFF, 0.25F);
        int light2 = GuiStyle.mix(0xFF87663F, 0xFFFFFFFF, 0.12F);
        g.fill(x - BORDER + 1, y - BORDER + 1, x + w + BORDER - 2, y - BORDER + 2, shadow1);
        g.fill(x - BORDER + 0, y - BORDER + 0, x + w + BORDER - 2, y - BORDER + 1, shadow2);
        g.fill(x - BORDER + 1, y - BORDER + 1, x - BORDER + 2, y + h + BORDER - 2, shadow1);
        g.fill(x - BORDER + 0, y - BORDER + 0, x - BORDER + 1, y + h + BORDER - 2, shadow2);

        // Lichtkante unten/rechts
        g.fill(x - BORDER + 2, y + h + BORDER - 2, x + w + BORDER - 1, y + h + BORDER - 1, light1);
        g.fill(x - BORDER + 2, y + h + BORDER - 1, x + w + BORDER, y + h + BORDER, light2);
        g.fill(x + w + BORDER - 2, y - BORDER + 2, x + w + BORDER - 1, y + h + BORDER - 1, light1);
        g.fill(x + w + BORDER - 1, y - BORDER + 2, x + w + BORDER, y + h + BORDER, light2);

        // Die Ecken, an denen Licht- und Schattenkante zusammentreffen, im Mittelton
        g.fill(x + w + BORDER - 2, y - BORDER, x + w + BORDER, y - BORDER + 2, 0xFF5A4329);
        g.fill(x - BORDER, y + h + BORDER - 2, x - BORDER + 2, y + h + BORDER, 0xFF5A4329);

        // Dunkler Passepartout-Streifen direkt um das Bild.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF120C06);

        Identifier tex = map == null ? null : MapImages.texture(map);
        if (tex != null)
        {
            // Bild mittig zuschneiden, damit es das Seitenverhaeltnis des Felds fuellt
            float want = w / (float) h;
            float have = 320f / 180f;

            float srcW = 320f;
            float srcH = 180f;
            // Example: a 200x150 field gives want 1.33 < 1.78, so srcW = 240 and u = 40 with no
            // vertical crop.
            if (want > have) srcH = 320f / want;       // breiter als das Bild -> Hoehe wird beschnitten
            else if (want < have) srcW = 180f * want;  // hoeher als das Bild -> Breite wird beschnitten

            float u = (320f - srcW) / 2f;
            float v = (180f - srcH) / 2f;
            g.blit(RenderPipelines.GUI_TEXTURED, tex,
                    x, y, u, v, w, h,
                    Math.round(srcW), Math.round(srcH), 320, 180, 0xFFFFFFFF);
        }
        else
        {
            empty(g, font, x, y, w, h, seed);
        }

        // Leichte Innenschattierung, damit die Kanten sanft abfallen.
        g.fill(x, y, x + w, y + 1, 0x50000000);
        g.fill(x, y + 1, x + w, y + 2, 0x2E000000);
        g.fill(x, y + 2, x + w, y + 3, 0x16000000);
        g.fill(x, y, x + 1, y + h, 0x50000000);
        g.fill(x + 1, y + 1, x + 2, y + h, 0x2E000000);
        g.fill(x + 2, y + 2, x + 3, y + h, 0x16000000);
        g.fill(x, y + h - 1, x + w, y + h, 0x22FFFFFF);
        g.fill(x, y + h - 2, x + w, y + h - 1, 0x10FFFFFF);
        g.fill(x + w - 1, y, x + w, y + h - 1, 0x22FFFFFF);
        g.fill(x + w - 2, y, x + w - 1, y + h - 1, 0x10FFFFFF);

        // Zwei Klebestreifen an den Ecken.
        GuiStyle.tape(g, x - BORDER, y, 18, seed);
        GuiStyle.tape(g, x + w - 15, y + h, 18, seed + 5);
    }

    /** Platzhalter statt Bild: dunkle Flaeche, lose Striche, Eckmarken und "kein Bild". */
    private static void empty(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int seed)
    {
        g.fill(x, y, x + w, y + h, GuiStyle.mix(0xFF57402A, 0xFF000000, 0.55F));

        // Drei lose Striche – je Bildgroesse anders verteilt.
        for (int i = 0; i < 3; i++)
        {
            // Math.max(1, ...) keeps the spread from going negative on fields shorter than 8 px.
            int sy = y + 4 + Math.round(GuiStyle.noise(seed, i) * Math.max(1, h - 8));
            int sx = x + 4 + Math.round(GuiStyle.noise(seed + 9, i) * w * 0.3F);
            int ex = Math.min(x + w - 4, sx + Math.round(w * 0.5F));
            if (ex > sx) g.fill(sx, sy, ex, sy + 1, 0x0CFFFFFF);
        }

        // Ab genug Hoehe Eckmarken ueber dem Text, sonst nur der Text mittig.
        int cx = x + w / 2;
        int cy = y + h / 2 - 6;
        int textY = y + (h - 8) / 2;
        // The marks reach 9 px around cy and the text sits at cy + 15. At h = 44 that spans y + 7
        // to about y + 39.
        if (h >= 44)
        {
            int cross = GuiStyle.mix(0xFF2C2013, 0xFFFFFFFF, 0.14F);
            for (int i = 0; i < 2; i++)
            {
                int d = 2 + i * 4;
                g.fill(cx - d - 3, cy - d - 3, cx - d, cy - d, cross);
                g.fill(cx + d, cy - d - 3, cx + d + 3, cy - d, cross);
                g.fill(cx - d - 3, cy + d, cx - d, cy + d + 3, cross);
                g.fill(cx + d, cy + d, cx + d + 3, cy + d + 3, cross);
            }
            textY = cy + 15;
        }
        // Clipped to w - 8, which leaves a 4 px margin on each side.
        String none = GuiStyle.clip(font, "kein Bild", w - 8);
        g.text(font, none, x + (w - font.width(none)) / 2, textY, 0xFFB59B72, false);
    }

}
