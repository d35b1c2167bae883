package ken.chameleon.client.gui;

import java.util.ArrayList;
import java.util.List;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.TutorialClient;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

/**
 * Top-center HUD: colour-coded player faces (hider row left, seeker row right,
 * grey+skull when dead) flanking a rolling timer, a centre message with an
 * animated number, and the bottom-right clone magazine.
 *
 * Each face gets a small role badge in its bottom-right corner.
 */
public final class GameHud {

    /** One player slot: name, role flags and, while disconnected, a grace countdown. */
    public record Entry(String name, boolean sucher, boolean alive, int points, int offlineSecs) {}

    private static final Identifier SKULL =
            KenChameleon.id("textures/gui/hud/skull.png");
    private static final Identifier BRUSH =
            KenChameleon.id("textures/gui/hud/brush.png");
    private static final Identifier SHOTGUN =
            KenChameleon.id("textures/gui/hud/shotgun.png");

    private static final int OUT_HIDER = 0xFF4CD964; // green ring — hider
    private static final int OUT_SEEKER = 0xFFFF3B30; // red ring — seeker
    private static final int OUT_DEAD = 0xFF585858;

    /** Tournament-timer pixel scale: doubles the vanilla glyphs when drawn. */
    private static final int TIMER_SCALE = 2;
    /** Rendered height of one timer digit (vanilla 8px hanging glyph * scale). */
    private static final int DIGIT_H = 16;
    /** Seconds a changed digit spends rolling/fading into place. */
    private static final float ROLL_TIME = 0.3f;

    /** Face-icon tile size; role badge bottom-right, offline countdown centred. */
    private static final int HEAD = 22;
    private static final int HEAD_GAP = 3;
    /** Gap between a row's inner head edge and the timer edge. */
    private static final int SIDE_GAP = 12;

    public static int phase;
    public static int secondsLeft;
    /** Last-synced player slots. */
    public static final List<Entry> ENTRIES = new ArrayList<>();

    /** Animated timer state (rolling digits on seconds change). */
    private static String lastText = "";
    private static char[] prevDigits = new char[0];
    /** Per-character animation start times (seconds since HUD clock start). */
    private static float[] rollStart = new float[0];
    private static long clockNanos;

    // ---- centre telegram: slide-in / hold / fade-out, with an animated number ----

    private static String message = "";
    private static String submessage = "";
    private static float messageStart = -99f;
    private static float messageHold = 2.5f;
    private static final float MSG_IN = 0.25f;
    private static final float MSG_OUT = 0.45f;

    /** Leading § codes, text before and after the number, and the number — only the number animates between messages. */
    private static String msgStyle = "";
    private static String msgPrefix = "";
    private static String msgSuffix = "";
    private static String msgNumber = "";
    private static String msgOldNumber = "";
    /** Widest number seen so far — text beside the number never jumps. */
    private static int msgSlotW;
    private static float numberStart = -99f;
    private static final float NUMBER_TIME = 0.34f;

    private GameHud() {}

    /** Applies a sync payload's state. */
    public static void update(int newPhase, int seconds, String players) {
        phase = newPhase;
        secondsLeft = seconds;
        ENTRIES.clear();
        if (players.isEmpty()) return;
        // One player per line: name:sucher:alive[:points[:offlineSecs]], flags "1" for true. Lines
        // under 3 fields are dropped, and bad numbers become 0.
        for (String line : players.split("\n")) {
            String[] p = line.split(":");
            if (p.length >= 3) {
                int pts = 0;
                if (p.length >= 4) {
                    try {
                        pts = Integer.parseInt(p[3]);
                    } catch (NumberFormatException ignored) {}
                }
                int off = 0;
                if (p.length >= 5) {
                    try {
                        off = Integer.parseInt(p[4]);
                    } catch (NumberFormatException ignored) {}
                }
                ENTRIES.add(new Entry(p[0], "1".equals(p[1]), "1".equals(p[2]), pts, off));
            }
        }
    }

    // ---- clone magazine (shown to hiders) ----

    private static int cloneCount;
    private static int cloneMax;
    private static int cloneRecharging;
    private static int cloneNextSec;

    /** How many clones are currently placed. */
    public static int clonesPlaced() {
        return cloneCount;
    }

    /** Clone-magazine sync: slot state plus the next reload's remaining seconds. */
    public static void setClones(int count, int max, int recharging, int nextSec) {
        cloneCount = count;
        cloneMax = max;
        cloneRecharging = recharging;
        cloneNextSec = nextSec;
    }

    /** Bottom-right magazine: ■ placed / ▣ recharging / ▢ missing. */
    private static void renderClones(GuiGraphicsExtractor g, Minecraft mc) {
        if (TutorialClient.active() && TutorialClient.area < 4) return; // shown from area 4 on
        if (cloneMax <= 0 || mc.player == null || !Verstecker.isRenderedAsVerstecker(mc.player)) return;
        Font font = mc.font;
        int cell = 8;
        int gap = 3;
        // Example: 3 slots give 3*8 + 2*3 = 30px, right-aligned 8px from the screen edge.
        int total = cloneMax * cell + (cloneMax - 1) * gap;
        String label = cloneRecharging > 0
                ? "Klon in " + cloneNextSec + "s"
                : (cloneCount >= cloneMax ? "Klone voll" : "Klon: Q");
        int right = mc.getWindow().getGuiScaledWidth() - 8;
        int y = mc.getWindow().getGuiScaledHeight() - 16;
        int x = right - total;
        for (int i = 0; i < cloneMax; i++) {
            // Slots fill in order: placed first, then recharging, then empty.
            int color = i < cloneCount
                    ? 0xFF4CD964 // placed
                    : i < cloneCount + cloneRecharging ? 0xFFD1892B : 0xFF2A3340; // recharging : empty
            g.fill(x - 1, y - 1, x + cell + 1, y + cell + 1, 0xFF101418);
            g.fill(x, y, x + cell, y + cell, color);
            x += cell + gap;
        }
        g.text(font, label, right - font.width(label), y - 11, cloneRecharging > 0 ? 0xFFD1892B : 0xFFFFFFFF, true);
    }

    /** Shows a centre telegram; same style + same non-number text keeps the slide-in. */
    public static void showMessage(String main, String sub, float seconds) {
        float now = clock();
        String[] parts = splitNumber(main);
        // Still counts as shown during the fade-out, so an update while fading revives the same
        // frame.
        boolean shown = !message.isEmpty() && now - messageStart <= messageHold + MSG_OUT;
        // Only the number may change in place. The old and new number must both be non-empty, and
        // style, prefix, suffix and subtitle must match. Anything else restarts the telegram with
        // its slide-in.
        boolean sameFrame = shown && !parts[2].isEmpty() && !msgNumber.isEmpty()
                && parts[0].equals(msgStyle)
                && parts[1].equals(msgPrefix)
                && parts[3].equals(msgSuffix)
                && sub.equals(submessage);
        if (sameFrame) {
            if (!parts[2].equals(msgNumber)) {
                msgOldNumber = msgNumber;
                msgNumber = parts[2];
                numberStart = now;
                // The slot only widens within one telegram, so shrinking digit counts (10 to 9)
                // don't shift the prefix or suffix.
                msgSlotW = Math.max(msgSlotW, textWidth(msgStyle + msgNumber));
            }
            // Hold is measured from the original messageStart, so the slide-in is not replayed and
            // the telegram stays for seconds from now. Example: started at 10.0, updated at 13.0
            // with 2.5s gives a hold of 5.5.
            messageHold = now - messageStart + seconds;
            message = main;
            return;
        }
        message = main;
        submessage = sub;
        messageHold = seconds;
        messageStart = now;
        msgStyle = parts[0];
        msgPrefix = parts[1];
        msgNumber = parts[2];
        msgSuffix = parts[3];
        msgOldNumber = "";
        numberStart = -99f;
        // A new telegram resets the slot to its own number's width.
        msgSlotW = textWidth(msgStyle + msgNumber);
    }

    /** Splits leading §x pairs + text before the first digit and the rest after the digit run. */
    private static String[] splitNumber(String s) {
        int i = 0;
        while (i + 1 < s.length() && s.charAt(i) == '§') i += 2;
        String style = s.substring(0, i);
        String rest = s.substring(i);
        int start = -1;
        for (int j = 0; j < rest.length(); j++) {
            if (Character.isDigit(rest.charAt(j))) { start = j; break; }
        }
        // No digit means the whole rest is prefix and the number slot stays empty.
        if (start < 0) return new String[]{style, rest, "", ""};
        int end = start;
        while (end < rest.length() && Character.isDigit(rest.charAt(end))) end++;
        return new String[]{style, rest.substring(0, start), rest.substring(start, end), rest.substring(end)};
    }

    private static int textWidth(String s) {
        return s.isEmpty() ? 0 : Minecraft.getInstance().font.width(s);
    }

    /** Draws the HUD (centre message, clone magazine, timer and player faces). */
    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        renderMessage(g, mc);
        renderClones(g, mc);
        // Message and clones above still draw in phase 0.
        if (phase == 0) return; // phase 0: no timer or faces

        Font font = mc.font;
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int top = 6;

        // Hiders left of the timer, seekers right — colour = role, grey+skull = dead.
        String text = format(secondsLeft);
        drawRollingTimer(g, font, text, cx, top);
        // Matches the width drawRollingTimer centres on, so the rows hug the timer.
        int timerHalf = font.width(text) * TIMER_SCALE / 2;
        int iconY = top - 3; // three pixels above the timer top
        List<Entry> hiders = new ArrayList<>();
        List<Entry> hunters = new ArrayList<>();
        for (Entry e : ENTRIES) (e.sucher() ? hunters : hiders).add(e);
        // The first tile's right edge sits SIDE_GAP left of the timer. Hiders grow leftward,
        // seekers rightward from the timer's right side plus SIDE_GAP.
        int x = cx - timerHalf - SIDE_GAP - HEAD;
        for (Entry e : hiders) {
            drawHead(g, e, x, iconY);
            x -= HEAD + HEAD_GAP;
        }
        x = cx + timerHalf + SIDE_GAP;
        for (Entry e : hunters) {
            drawHead(g, e, x, iconY);
            x += HEAD + HEAD_GAP;
        }
    }

    private static void drawHead(GuiGraphicsExtractor g, Entry e, int x, int y) {
        int outline = !e.alive() ? OUT_DEAD : (e.sucher() ? OUT_SEEKER : OUT_HIDER);
        int tint = e.alive() ? 0xFFFFFFFF : 0xFF6E6E6E; // alive white, dead grey
        HeadIcons.draw(g, e.name(), x, y, HEAD, outline, tint);
        // Role badge in the bottom-right corner, slightly overhanging the tile.
        Identifier badge = e.sucher() ? SHOTGUN : BRUSH;
        int badgeSize = 11;
        // Badge lands at x+13..x+24 and y+12..y+23, overhanging the 22px tile by 2px right and 1px
        // down.
        blitSafe(g, badge, x - (badgeSize - HEAD) + 2, y + (HEAD - badgeSize) + 1,
                badgeSize, badgeSize, 28, 28, tint);
        if (!e.alive()) {
            int sw = 14, sh = 13;
            // Skull centred: (22-14)/2 = 4, (22-13)/2 = 4.
            blitSafe(g, SKULL, x + (HEAD - sw) / 2, y + (HEAD - sh) / 2, sw, sh, 24, 23, 0xFFFFFFFF);
        }
        // Offline grace countdown — stays so long as they're disconnected, even if dead.
        if (e.offlineSecs() > 0) {
            Font font = Minecraft.getInstance().font;
            String cd = String.valueOf(e.offlineSecs());
            // Drawn after badge and skull, so the overlay dims them too.
            g.fill(x, y, x + HEAD, y + HEAD, 0xA0000000); // dim the disconnected tile
            g.text(font, cd, x + (HEAD - font.width(cd)) / 2, y + 7,
                    e.offlineSecs() <= 10 ? 0xFFFF5555 : 0xFFFFFFFF, true);
        }
    }

    private static void blitSafe(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h,
                                 int texW, int texH, int tint) {
        // Textures not found in the resource manager are skipped instead of drawn.
        if (Minecraft.getInstance().getResourceManager().getResource(tex).isEmpty()) return;
        // The full texW×texH texture is scaled into w×h and tinted.
        g.blit(RenderPipelines.GUI_TEXTURED, tex,
                x, y, 0, 0, w, h, texW, texH, texW, texH, tint);
    }

    /** The timer as a row of tournament-scale digits that ROLL into each other on change. */
    private static void drawRollingTimer(GuiGraphicsExtractor g, Font font, String text, int cx, int top) {
        float now = clock();
        if (!text.equals(lastText)) {
            boolean sameLen = lastText.length() == text.length();
            char[] newPrev = new char[text.length()];
            float[] newStart = new float[text.length()];
            // On a length change nothing rolls. Otherwise changed digits start rolling now,
            // unchanged ones keep their running animation.
            for (int i = 0; i < text.length(); i++) {
                // When a timer text of equal length arrives, each changed char rolls from its old
                // glyph starting now. An unchanged char keeps its running start, or gets now -
                // ROLL_TIME so it counts as finished. On a length change, before equals the new
                // char, so nothing rolls. Example "1:00" to "0:59": positions 0, 2 and 3 roll and
                // the colon stays.
                char before = sameLen ? lastText.charAt(i) : text.charAt(i);
                newPrev[i] = before;
                newStart[i] = before == text.charAt(i)
                        ? (sameLen && i < rollStart.length ? rollStart[i] : now - ROLL_TIME)
                        : now;
            }
            prevDigits = newPrev;
            rollStart = newStart;
            lastText = text;
        }

        int totalW = font.width(text) * TIMER_SCALE;
        int x = cx - totalW / 2;
        for (int i = 0; i < text.length(); i++) {
            char cur = text.charAt(i);
            int cw = font.width(String.valueOf(cur)) * TIMER_SCALE;
            float t = i < rollStart.length ? (now - rollStart[i]) / ROLL_TIME : 1f;
            // Draws a char plain once its roll is done, or when nothing changed. A t below 0
            // cannot arise here, but tc still clamps it.
            if (t >= 1f || i >= prevDigits.length || prevDigits[i] == cur) {
                drawBigChar(g, font, cur, x, top, 1f);
            } else {
                float tc = Math.max(0f, t);
                float p = 1f - (1f - tc) * (1f - tc); // easeOutQuad
                // Clips to the digit cell (plus 2px each side) so the sliding glyphs vanish at the
                // cell edges.
                g.enableScissor(x - 2, top, x + cw + 2, top + DIGIT_H);
                // The old glyph slides down one digit height and is gone by 60% of the roll. The
                // new one drops in from above and is opaque by 40%.
                drawBigChar(g, font, prevDigits[i], x, top + Math.round(DIGIT_H * p), Math.max(0f, 1f - p / 0.6f));
                drawBigChar(g, font, cur, x, top - DIGIT_H + Math.round(DIGIT_H * p), Math.min(1f, p / 0.4f));
                g.disableScissor();
            }
            x += cw;
        }
    }

    private static void drawBigChar(GuiGraphicsExtractor g, Font font, char c, int x, int y, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        if (a <= 0) return;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(TIMER_SCALE, TIMER_SCALE);
        g.text(font, String.valueOf(c), 0, 0, (a << 24) | 0xFFFFFF, true);
        pose.popMatrix();
    }

    /** Draws the active/fading centre telegram with an animated number. */
    private static void renderMessage(GuiGraphicsExtractor g, Minecraft mc) {
        if (message.isEmpty()) {
            return;
        }
        float age = clock() - messageStart;
        if (age > messageHold + MSG_OUT) {
            message = "";
            return;
        }
        float a = age < MSG_IN ? age / MSG_IN
                : (age > messageHold ? 1f - (age - messageHold) / MSG_OUT : 1f);
        // Slides 12px down into place while fading in.
        float slide = age < MSG_IN ? (1f - ease(age / MSG_IN)) * 12f : 0f;
        int alpha = Math.round(Math.max(0f, Math.min(1f, a)) * 255);
        // Nearly transparent frames are skipped.
        if (alpha <= 8) {
            return;
        }
        Font font = mc.font;
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int y = Math.round(mc.getWindow().getGuiScaledHeight() * 0.28f - slide);

        int scale = 2;
        // §-styled parts around the animated number; the number slot has a fixed width.
        String pre = msgStyle + msgPrefix;
        String post = msgSuffix.isEmpty() ? "" : msgStyle + msgSuffix;
        int slot = msgNumber.isEmpty() ? 0 : msgSlotW;
        int totalW = font.width(pre) + slot + font.width(post);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, y);
        pose.scale(scale, scale);
        int px = -totalW / 2;
        g.text(font, pre, px, 0, (alpha << 24) | 0xFFFFFF, true);
        px += font.width(pre);
        if (!msgNumber.isEmpty()) {
            drawNumber(g, font, px + slot / 2f, alpha);
            px += slot;
        }
        if (!post.isEmpty()) g.text(font, post, px, 0, (alpha << 24) | 0xFFFFFF, true);
        pose.popMatrix();

        // Subtitle in small text under the banner.
        if (!submessage.isEmpty()) {
            // Below the 2x banner line (8px * 2) with a 4px gap, drawn at normal scale.
            g.text(font, submessage, cx - font.width(submessage) / 2, y + 8 * scale + 4,
                    (alpha << 24) | 0xC8C8C8, true);
        }
    }

    /** The new number shrinks into place while fading in; the previous one shrinks and fades out. */
    private static void drawNumber(GuiGraphicsExtractor g, Font font, float cx, int alpha) {
        // A negative numberStart means no number change since the frame opened, so the number
        // draws settled at progress 1.
        float progress = numberStart < 0f ? 1f : Math.min(1f, (clock() - numberStart) / NUMBER_TIME);
        // The old number shrinks from 1.0 to 0.55 and fades out over the first 45% of the
        // animation.
        if (progress < 0.45f && !msgOldNumber.isEmpty()) {
            float p = progress / 0.45f;
            drawCentered(g, font, msgStyle + msgOldNumber, cx,
                    1f - 0.45f * p, Math.round(alpha * (1f - p)));
        }
        // The new number starts at 2.3x and eases (quartic) down to 1x. It reaches full alpha at
        // 35%.
        float eased = 1f - (float) Math.pow(1f - progress, 4);
        drawCentered(g, font, msgStyle + msgNumber, cx,
                1f + 1.3f * (1f - eased), Math.round(alpha * Math.min(1f, progress / 0.35f)));
    }

    private static void drawCentered(GuiGraphicsExtractor g, Font font, String text, float cx, float scale, int a) {
        if (a <= 4) {
            return;
        }
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Shifting down 4px and drawing 4px up makes the scale pivot at the text's vertical middle
        // (half of an 8px line), so growing and shrinking stays centred.
        pose.translate(cx, DIGIT_H / 4f);
        pose.scale(scale, scale);
        g.text(font, text, -font.width(text) / 2, -DIGIT_H / 4, (a << 24) | 0xFFFFFF, true);
        pose.popMatrix();
    }

    private static String format(int seconds) {
        // Example: 125 gives "2:05". Minutes are not capped, so 3600 gives "60:00".
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    /** Smoothstep easing — soft start AND soft landing. */
    private static float ease(float t) {
        return t * t * (3f - 2f * t);
    }

    /** Seconds since the first HUD frame — animation clock (monotonic). */
    private static float clock() {
        // Zero marks "not started"; the first call fixes the epoch.
        if (clockNanos == 0L) clockNanos = System.nanoTime();
        return (System.nanoTime() - clockNanos) / 1_000_000_000f;
    }
}
