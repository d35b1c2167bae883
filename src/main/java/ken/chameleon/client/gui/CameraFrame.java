package ken.chameleon.client.gui;

import ken.chameleon.client.DeathClient;
import ken.chameleon.client.Freecam;
import ken.chameleon.client.KenChameleonClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The "lens" frame during Spectating / Freecam / death: four corner brackets of a soft white that
 *  fade and ease in and out with the mode. Pure polish. */
public final class CameraFrame {

    private CameraFrame() {}

    private static final int MARGIN = 18;
    private static final int ARM = 34;   // leg length of each corner bracket
    private static final int THICK = 3;
    private static final float IN = 0.28f, OUT = 0.2f;   // fade in/out durations, seconds

    private static float t;        // linear visibility, 0..1
    private static long lastNanos;

    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        // Any open screen hides the frame.
        boolean on = mc.player != null && mc.gui.screen() == null
                && (Freecam.active() || KenChameleonClient.isSpectating() || DeathClient.active);
        long now = System.nanoTime();
        // The first frame assumes 16 ms. Capping at 0.1 s keeps a hitch from jumping the fade.
        float dt = lastNanos == 0L ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        t += on ? dt / IN : -dt / OUT;
        t = Math.max(0f, Math.min(1f, t));
        // lastNanos is already updated, so the next fade-in starts from a fresh delta.
        if (t <= 0.001f) return;

        // Smootherstep easing; the frame also slides a few px outward while hiding.
        float p = t * t * t * (t * (t * 6f - 15f) + 10f);
        // 14 px outward when hidden, 0 when fully shown; at p = 0 the corners sit 4 px from the
        // edge.
        int slide = Math.round(14f * (1f - p));
        int a = Math.round(235f * p);
        int col = (a << 24) | 0xFFFFFF;
        // The colour bits are zero, so the shadow is black with alpha up to 120.
        int shadow = (Math.round(120f * p) << 24);

        int w = g.guiWidth(), h = g.guiHeight();
        int l = MARGIN - slide, tp = MARGIN - slide, r = w - MARGIN + slide, b = h - MARGIN + slide;
        corner(g, l, tp, 1, 1, col, shadow);
        corner(g, r, tp, -1, 1, col, shadow);
        corner(g, l, b, 1, -1, col, shadow);
        corner(g, r, b, -1, -1, col, shadow);
    }

    /** An L-shaped corner where (x, y) is the corner point and (sx, sy) points the arms inward. */
    private static void corner(GuiGraphicsExtractor g, int x, int y, int sx, int sy, int col, int shadow) {
        // A negative sx or sy mirrors the arms for the right and bottom corners.
        int ex = x + sx * ARM, ey = y + sy * ARM;
        fill(g, x + 1, y + 1, ex + 1, y + 1 + sy * THICK, shadow); // soft drop shadow, down-right
        fill(g, x + 1, y + 1, x + 1 + sx * THICK, ey + 1, shadow);
        fill(g, x, y, ex, y + sy * THICK, col);
        fill(g, x, y, x + sx * THICK, ey, col);
    }

    private static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int c) {
        // Mirrored corners pass x2 < x1 or y2 < y1, so the coordinates are ordered before filling.
        g.fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), c);
    }
}
