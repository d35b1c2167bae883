/*
 * Provides a clickable widget drawn in one of three looks chosen by kind. NORMAL is a framed
 * wooden face with a colored left band, PRIMARY is a red gradient face with bold centered text,
 * and GHOST is plain text underlined on hover. extractWidgetRenderState picks the painter each
 * frame and passes it the current active and hover state. onClick runs the given action only while
 * the button is active. accent can be set after construction and returns the button for chaining.
 */
package ken.chameleon.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Gemeinsamer Button-Look: dunkler Rahmen, Farbverlauf, harte Lichtkanten,
 * farbiger Linksbalken, gedimmt wenn inaktiv.
 */
public class StyledButton extends AbstractWidget {
    /**
     * Selects the painter in extractWidgetRenderState; NORMAL is reached through the switch
     * default.
     */
    public enum Kind {
        NORMAL,
        PRIMARY, // fuer die Hauptaktion
        GHOST // ruhige Textzeile
    }

    private final Kind kind;
    /**
     * May be null, in which case a click does nothing.
     */
    private final Runnable action;
    private int accent = 0xFF9C7E4E; // nur fuer NORMAL genutzt

    public StyledButton(int x, int y, int w, int h, Component msg, Kind kind, Runnable action) {
        super(x, y, w, h, msg);
        this.kind = kind;
        this.action = action;
    }

    public StyledButton accent(int argb) {
        this.accent = argb;
        return this;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // Hover counts only while active, so a disabled button never shows its hover look.
        boolean hover = isHovered() && active;
        String text = getMessage().getString();
        Font font = GuiStyle.font();

        switch (kind) {
            case PRIMARY -> primary(g, font, text, x, y, w, h, hover);
            case GHOST -> ghost(g, font, text, x, y, w, h, hover);
            default -> normal(g, font, text, x, y, w, h, hover);
        }
    }

    private void normal(GuiGraphicsExtractor g, Font font, String text, int x, int y, int w, int h, boolean hover) {
        int face = 0xFF5A4429;
        if (!active) face = GuiStyle.mix(face, 0xFF000000, 0.20f);
        else if (hover) face = 0xFF74593A;

        // Akzentfarbe: gedimmt wenn inaktiv, aufgehellt beim Hover
        int a = !active ? GuiStyle.mix(accent, 0xFF57402A, 0.75f)
                : hover ? GuiStyle.mix(accent, 0xFFFFFFFF, 0.25f)
                : accent;

        // Wurf-Schatten, rechts und unten
        g.fill(x + 1, y + h, x + w + 3, y + h + 2, 0x38000000);
        // The two shadow strips reach 2 to 3 pixels beyond the widget's right and bottom edges.
        g.fill(x + w + 1, y + 1, x + w + 3, y + h + 2, 0x38000000);
        // Rand
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A2B1A);
        // Flaechenverlauf hell → dunkel
        g.fillGradient(x, y, x + w, y + h, GuiStyle.mix(face, 0xFFFFFFFF, 0.10f), GuiStyle.mix(face, 0xFF000000, 0.14f));
        // dunkle Kante rechts
        g.fill(x + w - 2, y, x + w, y + h, GuiStyle.mix(face, 0xFF3E2D1C, 0.28f));
        // eine oder zwei Holzfasern
        for (int i = 0; i < 2 && w > 20 && h > 8; i++) {
            // Grain lines appear only on buttons wider than 20 and taller than 8; the row offset
            // scales the noise value by h minus 6, with a minimum factor of 1.
            int row = y + 2 + Math.round(GuiStyle.noise(x, y + i) * Math.max(1, h - 6));
            int start = x + 5 + Math.round(GuiStyle.noise(y, x + i) * w * 0.35f);
            // Keeps each grain line starting at least 5 pixels from the left edge and 6 from the
            // right.
            start = GuiStyle.clamp(start, x + 5, x + w - 6);
            // The first line is 35 percent of the width long and the second 22 percent, both cut
            // off at x+w-4.
            int end = Math.min(x + w - 4, start + Math.round(w * (i == 0 ? 0.35f : 0.22f)));
            // Skipped when the clamped start leaves no room before the cut-off.
            if (end > start) {
                g.fill(start, row, end, row + 1, GuiStyle.mix(face, 0xFF000000, 0.08f));
                g.fill(start, row + 1, end, row + 2, GuiStyle.mix(face, 0xFFFFFFFF, 0.05f));
            }
        }
        // harte Lichtkanten: oben hell, unten dunkel
        g.fill(x + 5, y, x + w, y + 1, GuiStyle.light1(face));
        g.fill(x, y + h - 1, x + w, y + h, GuiStyle.shadow1(face));
        g.fill(x, y + h - 2, x + w, y + h - 1, GuiStyle.shadow2(face));
        // Akzentband: Heller Holzspan · Farbbahn · Dunkelkante
        g.fill(x, y + 1, x + 2, y + h - 1, GuiStyle.mix(a, 0xFFFFFFFF, 0.22f));
        g.fill(x + 2, y + 1, x + 3, y + h - 1, a);
        g.fill(x + 3, y + 1, x + 4, y + h - 1, GuiStyle.mix(a, 0xFF000000, 0.40f));
        if (hover) { // Hover: farbiger Innenrahmen
            // Takes the RGB of the base accent, not the hover-brightened a, and forces alpha to
            // 0x66.
            int hoverFrame = (accent & 0x00FFFFFF) | 0x66000000;
            // The frame covers the top, bottom and right sides; the accent band already marks the
            // left side.
            g.fill(x + 4, y + 1, x + w - 1, y + 2, hoverFrame);
            g.fill(x + 4, y + h - 2, x + w - 1, y + h - 1, hoverFrame);
            g.fill(x + w - 2, y + 2, x + w - 1, y + h - 2, hoverFrame);
        }
        if (!active) {
            for (int i = 0; i < 4; i++) { // Schraffur: "gesperrt"
                int sx = x + 6 + i * 6;
                // Hatch marks are 6 pixels apart, so a button at least 28 wide gets all four; they
                // alternate between y+4 and y+10.
                if (sx + 2 > x + w - 2) break;
                g.fill(sx, y + 4 + (i % 2) * 6, sx + 2, y + 6 + (i % 2) * 6, 0x18000000);
            }
        }
        // The text starts 9 pixels in, past the band; (h-8)/2 centers an 8-pixel line, e.g. h 20
        // puts it at y+6.
        g.text(font, text, x + 9, y + (h - 8) / 2, active ? 0xFFF6E9D2 : GuiStyle.TEXT_OFF, active);
    }

    private void primary(GuiGraphicsExtractor g, Font font, String text, int x, int y, int w, int h, boolean hover) {
        // Hover switches both gradient ends to their hover shades.
        int topC = hover ? 0xFFE04A3C : 0xFFD12B2D; // Licht faellt von oben
        int botC = hover ? 0xFF8C1D1E : 0xFF7E1A1B;
        // gesperrt: dieselbe Flaeche, entsaettigt
        if (!active) {
            // When inactive, these colors replace the hover colors, so a disabled button looks the
            // same whether or not the cursor is over it.
            topC = GuiStyle.mix(0xFFD12B2D, 0xFF57402A, 0.55f);
            botC = GuiStyle.mix(0xFF8C1D1E, 0xFF57402A, 0.55f);
        }

        // Schlagschatten rechts und unten
        g.fill(x + 1, y + h, x + w + 3, y + h + 2, 0x44000000);
        g.fill(x + w + 1, y + 1, x + w + 3, y + h + 2, 0x44000000);
        // Rand
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2C2013);
        // Flaechenverlauf
        g.fillGradient(x, y, x + w, y + h, topC, botC);
        // drei helle Streifen
        int stripe = 0x18FFFFFF;
        // Stripes run from one eighth in from the left to one sixth in from the right, e.g. w 120
        // spans x+15 to x+100.
        int eL = x + w / 8, eR = x + w - w / 6;
        g.fill(eL, y + 3, eR, y + 4, stripe);
        g.fill(eL, y + h / 2, eR, y + h / 2 + 1, stripe);
        g.fill(eL, y + h - 5, eR, y + h - 4, stripe);
        // harte Kanten: Lichtkante oben links, Schattenkante unten rechts
        g.fill(x, y, x + w, y + 1, 0x50FFFFFF);
        g.fill(x, y + 1, x + 1, y + h, 0x28FFFFFF);
        g.fill(x, y + h - 2, x + w, y + h - 1, 0x38000000);
        g.fill(x, y + h - 1, x + w, y + h, 0x20000000);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, 0x20000000);
        // zwei kleine Tropfen an der Unterkante
        int p1 = x + w / 4, p2 = x + w - w / 3;
        int dripShade = GuiStyle.mix(topC, 0xFF000000, 0.30f);
        g.fill(p1, y + h - 3, p1 + 2, y + h - 1, topC);
        g.fill(p1, y + h - 1, p1 + 2, y + h, dripShade);
        g.fill(p2, y + h - 2, p2 + 1, y + h - 1, topC);
        g.fill(p2, y + h - 1, p2 + 1, y + h, dripShade);
        // Beschriftung: §l macht die Schrift fett
        String bold = "§l" + text;
        // The width is measured with the bold prefix included, so centering uses the bold string
        // as drawn.
        g.text(font, bold, x + (w - font.width(bold)) / 2, y + (h - 8) / 2, 0xFFFFF6E2, true);
    }

    private void ghost(GuiGraphicsExtractor g, Font font, String text, int x, int y, int w, int h, boolean hover) {
        int tx = x + 9, ty = y + (h - 8) / 2;
        int col = !active ? 0xFFCBB894 : 0xFFF6E9D2;
        g.text(font, text, tx, ty, col, true);
        if (hover) {
            // A one-pixel underline below the text, as wide as the text but never past the right
            // edge of the button.
            g.fill(tx, ty + 9, Math.min(x + w, tx + font.width(text)), ty + 10, 0xFFD12B2D);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Disabled buttons lose their hover look and also ignore clicks here.
        if (active && action != null) action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
