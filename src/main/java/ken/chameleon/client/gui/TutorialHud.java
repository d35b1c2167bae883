package ken.chameleon.client.gui;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.client.TutorialClient;
import ken.chameleon.client.TutorialProgress;
import ken.chameleon.game.TutorialSteps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundSource;

import org.joml.Matrix3x2fStack;

/**
 * Tutorial-Overlay im HUD: ein Fortschrittsbalken zentriert oben, die Checkliste
 * rechts und ein grosser Titel in der Bildschirmmitte, jeweils zum aktuellen Schritt.
 */
public final class TutorialHud {
    private TutorialHud() {
    }

    private static final int BAR_W = 168, BAR_H = 6, BAR_TOP = 8;
    private static final int GREEN = 0xFF56C24A, GREEN_HI = 0xFF9BE58F, TITLE_GREEN = 0xFF63DE52;

    /** Grosser Titel in der Bildschirmmitte und sein Startzeitpunkt. */
    private static String title = "";
    /**
     * Starting far in the past puts t beyond IN + HOLD + OUT, so no title is drawn until
     * showTitleQuiet sets a start time.
     */
    private static float titleStart = -99f;
    /**
     * The whole title lasts 0.30 + 1.70 + 0.55 = 2.55 seconds.
     */
    private static final float IN = 0.30f, HOLD = 1.70f, OUT = 0.55f;

    /** Titel zeigen und den Titel-Sound spielen. */
    public static void showTitle(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null) {
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    ChameleonSounds.TUTORIAL_TITLE, SoundSource.MASTER, 0.4f, 1f, false);
        }
        showTitleQuiet(text);
    }

    /** Nur der Titel ohne Sound. */
    public static void showTitleQuiet(String text) {
        title = text;
        titleStart = GuiStyle.clock();
    }

    /** HUD: Balken oben, Checkliste und Titel - nur im Tutorial und ohne offenen Screen. */
    public static void render(GuiGraphicsExtractor g, Minecraft mc) {
        if (!TutorialClient.active() || mc.player == null) return;
        if (mc.gui.screen() != null) return;
        int area = TutorialClient.area;
        int total = TutorialSteps.count(area);
        bar(g, mc, area);
        board(g, mc, area, total);
        title(g, mc);
    }

    /** Grosser Titel in der Bildschirmmitte: gross hinein, Halten, weich rausgleiten. */
    private static void title(GuiGraphicsExtractor g, Minecraft mc) {
        float t = GuiStyle.clock() - titleStart;
        // An empty title is never drawn; outside the 0 to 2.55 s window nothing is drawn at all.
        if (title.isEmpty() || t < 0f || t > IN + HOLD + OUT) return;
        float scale = 2.4f, alpha = 1f, drop = 0f;
        if (t < IN) {
            float k = t / IN;
            float ease = 1f - (float) Math.pow(1.0 - k, 4.0); // easeOutQuart - sanft ankommen
            // At k = 0.5, ease = 1 - 0.5^4 = 0.9375, so scale = 2.4 * (1.6 - 0.5625) ≈ 2.49.
            scale *= 1.60f - 0.60f * ease;                    // Faktor 1.6 -> 1.0, sanft hinein
            alpha = ease;
        } else if (t > IN + HOLD) {
            float k = (t - IN - HOLD) / OUT;                  // raus: kaum verschieben
            alpha = 1f - k;
            // A quadratic drift ends at -10, so the title lifts up to 10 pixels while it fades.
            drop = -10f * k * k;
        }
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int cy = Math.round(mc.getWindow().getGuiScaledHeight() * 0.34f + drop);
        int tw = mc.font.width(title);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, cy);
        pose.scale(scale, scale);
        // The shadow is offset by one unscaled pixel, which shows as about 2.4 pixels after
        // scaling.
        g.text(mc.font, title, -tw / 2 + 1, 1, withAlpha(0xFF120C08, alpha * 0.85f), false);
        g.text(mc.font, title, -tw / 2, 0, withAlpha(TITLE_GREEN, alpha), false);
        pose.popMatrix();
    }

    /** Welche Fortschrittsbar-Zeile zuletzt angezeigt wurde + wann sie sich aenderte (Pop). */
    private static String lastLabel = "";
    private static float labelPop = -1f;
    private static final float POP_TIME = 0.22f, POP_SCALE = 0.05f;

    private static void bar(GuiGraphicsExtractor g, Minecraft mc, int area) {
        TutorialSteps.Step s = TutorialSteps.get(area, TutorialClient.points);
        // Without a step the smoothed value resets, so the next step's bar starts from empty.
        if (s == null) { shownProgress = 0f; return; }
        float target = Math.min(1f, TutorialProgress.progress());
        // Moves 25% of the remaining gap each frame. From 0 toward 1 that gives 0.25, then 0.4375,
        // then about 0.58.
        shownProgress += (target - shownProgress) * 0.25f;
        // Snaps once it is within 0.005, so the approach ends instead of creeping on forever.
        if (Math.abs(target - shownProgress) < 0.005f) shownProgress = target;

        Font font = mc.font;
        // Dynamischer Text hat Vorrang; sonst der Schritttext.
        String dyn = TutorialProgress.barText();
        String label = "\u00a7l" + (dyn == null ? s.bar() : dyn); // Text fett
        // Panel passt sich dem Text an, mit festem Innenrand zum Rand (gleichmaessiger Rahmen).
        int inner = Math.max(BAR_W, font.width(label) + 4);
        int w = inner + 10;
        boolean countdown = TutorialClient.huntSeconds > 0;
        int h = 31 + (countdown ? 12 : 0);
        int x = (mc.getWindow().getGuiScaledWidth() - w) / 2;
        int y = BAR_TOP;

        // The comparison includes the bold prefix. Any change of label, including the first frame,
        // restarts the pop.
        if (!label.equals(lastLabel)) { lastLabel = label; labelPop = GuiStyle.clock(); }

        GuiStyle.panel(g, x, y, w, h, false);
        int px = x + 5;
        // Feste Zeilenhoehe: die Zeile bleibt zentriert und poppt beim Wechsel kurz auf.
        // Anker mitten in der Zeile (y+9), kein Versatz.
        float labelScale = labelPop < 0 ? 1f : popScale(GuiStyle.clock() - labelPop);
        if (labelScale != 1f) {
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            // Translating, scaling and translating back pivots the pop around the centre of the
            // label line.
            pose.translate(px + inner / 2f, y + 5 + 4f);
            pose.scale(labelScale, labelScale);
            pose.translate(-px - inner / 2f, -y - 5 - 4f);
            GuiStyle.sectionSmall(g, font, label, px, y + 5, inner);
            pose.popMatrix();
        } else {
            GuiStyle.sectionSmall(g, font, label, px, y + 5, inner);
        }

        // Fortschritt: exakt ans Panel angepasst (ueber die volle Innenbreite), kraeftiges Gruen.
        int by = y + 5 + PANEL_LABEL_H + 4;
        GuiStyle.inset(g, px, by, inner, BAR_H);
        // The inset keeps a 1-pixel border on each side. With inner 168 and progress 0.5, fill =
        // 83.
        int fill = Math.round((inner - 2) * shownProgress);
        if (fill > 0) {
            g.fill(px + 1, by + 1, px + 1 + fill, by + BAR_H - 1, GREEN);
            g.fill(px + 1, by + 1, px + 1 + fill, by + 2, GREEN_HI);
        }
        if (countdown) {
            int sec = TutorialClient.huntSeconds;
            // Formats as m:ss, so 65 seconds becomes "1:05".
            String ts = (sec / 60) + ":" + (sec % 60 < 10 ? "0" : "") + (sec % 60);
            int col = sec <= 60 ? 0xFFE05050 : 0xFFF6E9D2;
            g.text(font, ts, x + (w - font.width(ts)) / 2, by + BAR_H + 4, col, true);
        }
    }

    /** Pop: 0 -> POP_TIME klein ueber 1.0 zurueckfedern, danach normal. */
    private static float popScale(float t) {
        if (t < 0 || t > POP_TIME) return 1f;
        // The sine arch peaks at 1.05 when t = 0.11, then returns to exactly 1.
        return 1f + POP_SCALE * (float) Math.sin(Math.PI * (t / POP_TIME));
    }

    /** Hoehe der festen Panel-Zeile oben (Balken haengt darunter). */
    private static final int PANEL_LABEL_H = 11;
    /** Zuletzt gezeigter Fortschrittswert (weich nachgezogen). */
    private static float shownProgress = 0f;

    /** Checkliste rechts - Breite passt sich den Eintraegen an. */
    private static void board(GuiGraphicsExtractor g, Minecraft mc, int area, int total) {
        if (total == 0) return;
        Font font = mc.font;
        // An area below 1 is shown as 1. The total of 5 is fixed.
        String head = "Tutorial (" + Math.max(1, area) + "/5)";
        int innerW = font.width(head) + 4;
        for (int i = 0; i < total; i++) innerW = Math.max(innerW, font.width("✔ " + TutorialSteps.get(area, i).board()));
        // The width is held between 74 and the smaller of 220 and half the screen width.
        innerW = GuiStyle.clamp(innerW + 4, GuiStyle.W_SIDE, Math.min(220, g.guiWidth() / 2));
        int w = innerW + 10;
        int rows = total * 10;
        // With 3 entries the height is 5 + 11 + 4 + 30 + 5 = 55.
        int h = 5 + PANEL_LABEL_H + 4 + rows + 5;
        int x = g.guiWidth() - 10 - 4 - w;
        int y = Math.max(14, (g.guiHeight() - h) / 2);
        GuiStyle.panel(g, x, y, w, h, false);
        int px = x + 5, ry = y + 5 + PANEL_LABEL_H + 4;
        GuiStyle.sectionSmall(g, font, head, px, y + 5, innerW);
        GuiStyle.inset(g, px, ry, innerW, rows);
        int lineY = ry;
        for (int i = 0; i < total; i++) {
            // Entries whose index is below the point count are shown as done.
            boolean done = i < TutorialClient.points;
            String line = (done ? "✔ " : "• ") + TutorialSteps.get(area, i).board();
            g.text(font, line, px + 3, lineY + 1, done ? GREEN : 0xFFCBB894, true);
            lineY += 10;
        }
    }

    /** RGB beibehalten, nur die Alpha skalieren. */
    private static int withAlpha(int argb, float a) {
        // Scales the colour's own alpha, so 0xFF at 0.85 gives 217. The result is clamped to
        // 0..255.
        int na = Math.max(0, Math.min(255, Math.round(((argb >>> 24) & 0xFF) * a)));
        return (na << 24) | (argb & 0xFFFFFF);
    }
}
