/*
 * Provides an integer slider between min and max. Clicks and drags both call setFromMouse.
 * setFromMouse maps the mouse x across the inner width, rounds to the nearest multiple of step
 * counted from min, clamps the result, and calls onChange only when the value changes. Rendering
 * draws a trough with a fill up to the value, optional tick marks, a paper plate with the
 * formatted value, and a handle at the end of the fill. Narration reads the same formatted text.
 */
package ken.chameleon.client.gui;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Schlanker Slider ohne den weissen Vanilla-Griff.
 */
public class StyledSlider extends AbstractWidget {
    private static final int PLATE_H = 12;
    private static final int PLATE_ROOM = 28; // Breite, die neben dem Wertschild frei bleibt

    private final int min, max, step;
    private final IntFunction<String> formatter;
    private final IntConsumer onChange;
    private int value;

    public StyledSlider(int x, int y, int w, int h, int min, int max, int step, int value,
            IntFunction<String> formatter, IntConsumer onChange) {
        super(x, y, w, h, Component.empty());
        this.min = min;
        this.max = max;
        this.step = step;
        this.formatter = formatter;
        this.onChange = onChange;
        // Clamps the starting value into min to max without snapping it to step.
        this.value = clamp(value);
    }

    public int value() {
        return value;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        Font font = GuiStyle.font();
        // Fraction of the range covered, from 0 to 1; Math.max keeps a slider with min equal to
        // max from dividing by zero.
        float p = (float) (value - min) / Math.max(1, max - min);

        // Trog und Fuellung bis zum aktuellen Wert
        GuiStyle.inset(g, x, y, w, h);
        int f = isHovered() ? 0xFFC98F3E : 0xFFB07A34;
        // The fill spans the inner width w-2, e.g. w 102 at p 0.5 fills 50 pixels.
        int fill = Math.round((w - 2) * p);
        if (fill > 0) {
            g.fillGradient(x + 1, y + 2, x + 1 + fill, y + h - 2,
                    GuiStyle.mix(f, 0xFFFFFFFF, 0.12f), GuiStyle.mix(f, 0xFF000000, 0.16f));
            // A bright one-pixel line marks the end of the fill.
            g.fill(x + fill, y + 2, x + 1 + fill, y + h - 2, GuiStyle.mix(f, 0xFFFFFFFF, 0.45f));
        }
        // Rastung: kleine Markierungen pro Schritt
        int steps = (max - min) / Math.max(1, step);
        // Marks are drawn only for 2 to 12 steps, e.g. 0 to 100 with step 10 gives 10 steps and 9
        // marks.
        if (steps > 1 && steps <= 12) {
            for (int i = 1; i < steps; i++) {
                int tx = x + 1 + Math.round((float) ((w - 2) * i) / steps);
                g.fill(tx, y + h - 3, tx + 1, y + h - 2, 0x40000000);
            }
        }
        // Wertschild; bei zu schmalem Slider entfaellt es.
        String text = GuiStyle.clip(font, formatter.apply(value), w - PLATE_ROOM);
        // The plate is the text width plus 8 pixels of padding, capped at the room left, e.g.
        // width 120 allows at most 92 pixels.
        int pw = Math.min(font.width(text) + 8, w - PLATE_ROOM);
        if (pw > 0) {
            GuiStyle.paperPlate(g, x + 8, y + 4, pw, PLATE_H);
            g.text(font, text, x + 12, y + 6, 0xFF3E2C18, false);
        }
        // Griff mit Schatten, Rand und Glanzkante
        int hx = x + 1 + GuiStyle.clamp(fill - 2, 0, w - 7);
        g.fill(hx + 1, y + h, hx + 6, y + h + 3, 0x40000000);
        g.fill(hx - 1, y - 3, hx + 6, y + h + 3, 0xFF2C2013);
        g.fillGradient(hx, y - 2, hx + 5, y + h + 2, GuiStyle.mix(0xFF87663F, 0xFFFFFFFF, 0.22f), 0xFF57402A);
        g.fill(hx + 2, y - 2, hx + 3, y + h + 2, GuiStyle.mix(0xFF57402A, 0xFF000000, 0.30f));
        g.fill(hx + 1, y - 2, hx + 2, y + h + 2, GuiStyle.mix(0xFF87663F, 0xFFFFFFFF, 0.20f));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setFromMouse(event.x());
    }

    private void setFromMouse(double mouseX) {
        // p falls below 0 or above 1 when dragging past the ends; the clamp after snapping brings
        // the value back into range.
        float p = (float) ((mouseX - getX() - 1.0) / Math.max(1, getWidth() - 2));
        int raw = Math.round(min + p * (max - min));
        // Example with min 0, max 100 and step 25: p 0.6 gives raw 60, 60/25 = 2.4 rounds to 2,
        // and the value becomes 50.
        int snapped = clamp(Math.round((float) (raw - min) / step) * step + min);
        // Skips unchanged values, so a drag that stays within one step does not call onChange
        // repeatedly.
        if (snapped != value) {
            value = snapped;
            onChange.accept(snapped);
        }
    }

    private int clamp(int v) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(formatter.apply(value)));
    }
}
