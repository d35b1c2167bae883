/*
 * Draws the paint-mode overlay each frame and turns mouse clicks on it into changes of the shared
 * Paint state. render advances time-based fades from the frame clock. It then draws the HSV
 * picker, the size and brightness panel and the colour swatches under a 0.9 scale, followed by an
 * animated tool hotbar whose boxes are stored in slotRects for slotAt and the next frame's hover
 * test. handleClick, setColor and pushRecent change the HSV fields, Paint.color and the recent
 * list, and every HSV change is followed by rebuildDynamic repainting the picker and slider
 * textures. Textures are created lazily by ensureInit, and render and handleClick both derive
 * panel positions from the same geometry helpers so drawn and clickable areas line up.
 */
package ken.chameleon.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.Freecam;
import ken.chameleon.client.SnapManager;
import ken.chameleon.client.TutorialProgress;
import ken.chameleon.client.paint.Paint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/**
 * Paint-Mode-Overlay: Werkzeug-Hotbar unten, HSV-Farbfeld links oben,
 * Farb-Vorschlaege + letzte Farben rechts oben, Pipette-Vorschau.
 * Render- und Klick-Logik liegt hier, Zustand in {@link Paint}.
 */
public final class PaintUi {

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private PaintUi() {
    }

    private static final int PAD = 5;                  // Panel-Innenabstand
    private static final int PANEL_X = 8;              // Abstand der Panels vom Bildschirmrand (links)
    private static final int PANEL_Y = 8;              // Abstand der Panels vom Bildschirmrand (oben)
    private static final float MENU_SCALE = 0.9f;      // Farb-Panels als Ganzes verkleinert
    private static final int COL_GAP = 6;              // Abstand zwischen linker und rechter Spalte
    /**
     * Sixteen opaque ARGB values that fill the 4x4 suggestion grid; resetSuggestions restores a
     * fresh copy of them.
     */
    private static final int[] DEFAULT_SUGGESTIONS = {
            0xFFFFFFFF, 0xFF9D9D97, 0xFF474F52, 0xFF1D1D21, 0xFF835432, 0xFFB02E26, 0xFFF9801D, 0xFFFED83D,
            0xFF80C71F, 0xFF5E7C16, 0xFF169C9C, 0xFF3AB3DA, 0xFF3C44AA, 0xFF8932B8, 0xFFC74EBD, 0xFFF38BAA};

    /**
     * Fade rates in seconds per full range: anim climbs from 0 to 1 in 0.16 s and falls back in
     * 0.12 s.
     */
    private static final float FADE_IN = 0.16f;
    private static final float FADE_OUT = 0.12f;
    /**
     * Overall overlay fade in [0, 1]; slotAt and handleClick treat the overlay as usable only from
     * 0.5 on.
     */
    private static float anim;
    private static float panelAnim;     // eigene Einblendung der Farb-Panels
    /**
     * Zero means no frame has been rendered yet, which makes render use a fixed 0.016 s step.
     */
    private static long lastNanos;

    // Werkzeug-Hotbar: mittig unten. Bilder liegen in assets/ken-chameleon/textures/gui/hotbar/
    // (links/mitte/rechts oder einzeln).
    private static final float BAR_SCALE = 1.35f;       // Slot-Groesse (22px hoch) x Faktor
    private static final float BAR_STAGGER = 0.045f;    // Sekunden zwischen den Slots
    private static final float BAR_APPEAR = 0.28f;      // Sekunden bis ein Slot ganz da ist
    private static final float APPEAR_PULSE = 0.18f;    // Groessenpuls beim Erscheinen
    private static final float SELECT_SCALE = 1.10f;    // Groesse des gewaehlten Slots
    private static final float SELECT_PULSE = 0.08f;    // Wippen beim Wechsel (relativ)
    private static final float SELECT_PULSE_TIME = 0.30f; // Dauer des Wippens in Sekunden
    /**
     * Selection frame sprite from the default namespace, blitted as a 24x23 image over the chosen
     * slot.
     */
    private static final Identifier SELECTOR_TEX =
            Identifier.withDefaultNamespace("textures/gui/sprites/hud/hotbar_selection.png");
    /**
     * Icon key per tool; ensureInit loads each distinct key from textures/gui/tools/<key>.png, so
     * BRUSH and BACK share one loaded texture.
     */
    private static final Map<Paint.Tool, String> ICON_KEY = new EnumMap<>(Map.ofEntries(
            Map.entry(Paint.Tool.BRUSH, "brush"),
            Map.entry(Paint.Tool.ERASER, "eraser"),
            Map.entry(Paint.Tool.PIPETTE, "pipette"),
            Map.entry(Paint.Tool.BUCKET, "bucket"),
            Map.entry(Paint.Tool.POSE, "pose"),
            Map.entry(Paint.Tool.LOCK, "lock"),
            Map.entry(Paint.Tool.SNAP, "snapping"),
            Map.entry(Paint.Tool.CAMERA, "kamera"),
            Map.entry(Paint.Tool.CLONE, "clone"),
            Map.entry(Paint.Tool.WHISTLE, "pfeife"),
            Map.entry(Paint.Tool.WATCH_MENU, "fernglas"),
            Map.entry(Paint.Tool.WATCH_VERSTECKER, "watch_verstecker"),
            Map.entry(Paint.Tool.WATCH_SUCHER, "watch_sucher"),
            Map.entry(Paint.Tool.FREECAM, "freecam"),
            Map.entry(Paint.Tool.BACK, "brush"),
            Map.entry(Paint.Tool.GLOW, "glow")
    ));

    /**
     * Tooltip text per tool; render reads it with getOrDefault, so a tool missing here shows an
     * empty name.
     */
    private static final Map<Paint.Tool, String> TOOL_NAME = new EnumMap<>(Map.ofEntries(
            Map.entry(Paint.Tool.BRUSH, "Pinsel"),
            Map.entry(Paint.Tool.ERASER, "Radiergummi"),
            Map.entry(Paint.Tool.PIPETTE, "Pipette"),
            Map.entry(Paint.Tool.BUCKET, "Eimer"),
            Map.entry(Paint.Tool.POSE, "Pose"),
            Map.entry(Paint.Tool.LOCK, "Bewegung"),
            Map.entry(Paint.Tool.SNAP, "Ausrichtung"),
            Map.entry(Paint.Tool.CAMERA, "Kamera"),
            Map.entry(Paint.Tool.CLONE, "Klon"),
            Map.entry(Paint.Tool.WHISTLE, "Pfeife"),
            Map.entry(Paint.Tool.WATCH_MENU, "Zuschauen"),
            Map.entry(Paint.Tool.WATCH_VERSTECKER, "Verstecker zuschauen"),
            Map.entry(Paint.Tool.WATCH_SUCHER, "Sucher zuschauen"),
            Map.entry(Paint.Tool.FREECAM, "Drone"),
            Map.entry(Paint.Tool.BACK, "Malen"),
            Map.entry(Paint.Tool.GLOW, "Glow")
    ));

    private static float barClock;              // Zeit im Paint-Mode (fuer die Einblend-Welle)
    /**
     * Starting at 99 s keeps the selection pulse and name tooltip idle until the first selection
     * change resets them.
     */
    private static float selClock = 99f;        // seit letztem Auswahlwechsel (Selector)
    private static float nameClock = 99f;       // wie lange der Namens-Tooltip schon steht
    private static boolean prevMode;
    /**
     * Marks which slots already played their appear sound since the last reset; sized for 13 slots
     * like the other per-slot arrays.
     */
    private static boolean[] popped = new boolean[13];   // welche Slots schon "aufgeploppt" sind
    private static final float[] selScale = new float[13];     // weiche Auswahl-Skalierung je Slot
    /**
     * -1 means no slot has been selected yet, so the first selection plays no click sound.
     */
    private static int lastSelected = -1;
    /**
     * Compared by reference, not by content, against Paint.activeOrder() to restart the pop-in
     * wave.
     */
    private static Paint.Tool[] lastOrder;      // erkennt Rollen-Wechsel der Hotbar
    static {
        // Scales start at 1 so no slot shrinks or grows on the first frame.
        Arrays.fill(selScale, 1f);
    }

    /**
     * With PAD 5 on both sides the 86 px field gives the 96 px left panel width.
     */
    private static final int SV_W = 86, SV_H = 50;   // SV-Feld-Groesse (Panelbreite 96 minus Raender)
    private static final int BAR_W = 55, BAR_H = 8;  // Slider-Bildgroesse
    private static final int BAR_GAP = 3;
    private static final int SWATCH = 16, SWATCH_GAP = 3, SUG_COLS = 4;  // Swatch-Groesse (Suggestions + Recent)
    private static final String[] SLIDER_LABELS = {"H", "S", "V"};

    /**
     * The UI keeps its own HSV copy; clicks in the picker change sat or val without recomputing
     * hue from Paint.color, so hue survives picking a grey.
     */
    private static float hue, sat = 1, val = 1;       // HSV-Farbe in [0..360 | 0..1 | 0..1]
    private static int[] suggestions = DEFAULT_SUGGESTIONS.clone();
    /**
     * Most-recent-first colour history; only the first recentCount entries are valid.
     */
    private static final int[] recent = new int[8];
    private static int recentCount;

    // lazy erzeugte Render-Ressourcen
    private static boolean initialized;
    private static final Map<String, Identifier> toolTexByKey = new HashMap<>();  // Werkzeug-Icons je Icon-Schluessel
    private static Identifier freecamOnTex;    // Freecam-an-Icon
    private static Identifier lockOnTex;       // Bewegungssperre-an-Icon
    private static Identifier snapOffTex;      // Snapping-aus-Icon
    private static Identifier arrowTex;        // Tutorial-Hinweispfeil
    /**
     * Per slot x, y, width, height in GUI-scaled pixels, written while drawing the hotbar and read
     * by slotAt and the next frame's hover test.
     */
    private static final int[][] slotRects = new int[13][4]; // Slot-Boxen des letzten Renders (fuer den Klick-Test)
    private static final float[] hoverScale = new float[13]; // weiche Hover-Anschwellung der Hotbar-Slots
    /**
     * Index order matches the values tileIndex returns.
     */
    private static final Identifier[] hotbarTex = new Identifier[4]; // 0 links, 1 mitte, 2 rechts, 3 single
    /**
     * Widths come from the loaded images; their height is taken to be HOTBAR_H.
     */
    private static final int[] hotbarW = new int[4];                 // Breiten der Hotbar-Bilder
    private static final int HOTBAR_H = 22;
    /**
     * Unscaled x offset of the icon centre inside each tile image; the y centre is fixed at 11.
     */
    private static final float[] SLOT_CENTER = {11f, 10f, 10f, 11f}; // Icon-Mittelpunkt je Kachel
    private static Identifier svTexId;
    /**
     * Backing image of the SV texture, overwritten in place by rebuildDynamic and then uploaded.
     */
    private static NativeImage svImg;
    private static DynamicTexture svTex;
    private static final Identifier[] sliderTexId = new Identifier[3];
    private static final NativeImage[] sliderImg = new NativeImage[3];
    private static final DynamicTexture[] sliderTex = new DynamicTexture[3];

    // --- oeffentliche Eingabe-Schnittstelle ---

    /** Ersetzt die Vorschlagsfarben. */
    public static void setSuggestions(int[] colors) {
        // The array is copied, so later changes to the caller's array do not affect the grid; a
        // null argument throws NullPointerException.
        suggestions = colors.clone();
    }

    /** Welcher Hotbar-Slot (Tool-Index) liegt unter den GUI-Koordinaten, oder -1.
     * Testet gegen die zuletzt gezeichneten Boxen. */
    public static int slotAt(double mx, double my) {
        // Slots are clickable only in paint mode and once anim reaches 0.5, the same threshold
        // handleClick uses.
        if (!Paint.mode || anim < 0.5f) return -1;
        int n = Paint.activeOrder().length;
        // Bounded by both the current slot count and the 13 stored boxes.
        for (int i = 0; i < n && i < slotRects.length; i++) {
            if (mx >= slotRects[i][0] && my >= slotRects[i][1]
                    && mx < slotRects[i][0] + slotRects[i][2]
                    && my < slotRects[i][1] + slotRects[i][3]) return i;
        }
        return -1;
    }

    public static void resetSuggestions() {
        // Assigns a fresh copy so setSuggestions callers can never alias the constant.
        suggestions = DEFAULT_SUGGESTIONS.clone();
    }

    // --- Rendering ---------------------------------------------------------

    public static void render(GuiGraphicsExtractor g) {
        long now = System.nanoTime();
        // Frame time in seconds, clamped to 0.1 s so a stall does not jump a fade; the very first
        // frame uses 0.016 s.
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        anim += Paint.mode ? dt / FADE_IN : -dt / FADE_OUT;
        anim = Math.max(0f, Math.min(1f, anim));
        // A fully hidden overlay draws nothing, so ensureInit and texture loading wait for the
        // first visible frame.
        if (anim <= 0.001f) return;
        ensureInit();

        Minecraft mc = Minecraft.getInstance();
        // Cubic ease-out of anim: anim 0.5 gives 1 - 0.125 = 0.875.
        float ease = 1f - (1f - anim) * (1f - anim) * (1f - anim);

        // Farb-Panels blenden nur bei Pinsel/Radiergummi/Pipette/Eimer ein.
        panelAnim += (Paint.mode && paintToolSelected()) ? dt / FADE_IN : -dt / FADE_OUT;
        panelAnim = Math.max(0f, Math.min(1f, panelAnim));
        // Product of the overlay ease and the eased panel fade, e.g. ease 1 and panelAnim 0.5 give
        // 0.875, so panels never show without the overlay.
        float pe = ease * (1f - (1f - panelAnim) * (1f - panelAnim) * (1f - panelAnim));
        // Below 0.01 the whole panel block is skipped; the hotbar below is still drawn.
        if (pe > 0.01f) {
        // die Farb-Panels gleiten aus dem Rand herein + werden verkleinert
        int slide = Math.round(-16f * (1f - pe));
        int pText = alpha(0xFFE8E8E8, pe);   // alle Beschriftungen mit dieser Einblendung
        // Everything up to popMatrix is laid out in unscaled units and appears at 0.9 size;
        // handleClick divides the mouse position by the same factor.
        g.pose().pushMatrix();
        g.pose().scale(MENU_SCALE, MENU_SCALE);
        // linke Spalte: HSV-Feld + Slider + Preview
        int x0 = PANEL_X + slide, y0 = PANEL_Y;
        panel(g, x0, y0, leftWidth(), hsvHeight(), pe);
        int inX = x0 + PAD, inY = y0 + PAD;
        g.blit(RenderPipelines.GUI_TEXTURED, svTexId, inX, inY, 0, 0, SV_W, SV_H, SV_W, SV_H, SV_W, SV_H, alpha(0xFFFFFFFF, pe));
        // SV-Marker: schwarzes Quadrat mit aktueller Farbe
        int smx = inX + Math.round(sat * (SV_W - 1));
        int smy = inY + Math.round((1f - val) * (SV_H - 1));
        // A 7x7 black square with a 5x5 square of the current colour inside it.
        g.fill(smx - 3, smy - 3, smx + 4, smy + 4, alpha(0xFF000000, pe));
        g.fill(smx - 2, smy - 2, smx + 3, smy + 3, alpha(Paint.color, pe));
        // Hinweispfeil neben dem Farbfeld, wenn das Tutorial es verlangt
        TutorialProgress.Hint hint = TutorialProgress.wantedHint();
        if (hint == TutorialProgress.Hint.COLOR) {
            panelArrow(g, x0 - 5, inY + SV_H / 2, pe);
        }
        // Shown as hue in degrees and saturation and value in percent.
        int[] values = {Math.round(hue), Math.round(sat * 100), Math.round(val * 100)};
        int barX = inX + 9; // etwas Luft nach dem Label
        for (int i = 0; i < 3; i++) {
            // sliderY gives 60, 71 and 82 below the panel top for H, S and V.
            int by = y0 + sliderY(i);
            g.text(mc.font, SLIDER_LABELS[i], inX, by + 1, pText);
            g.blit(RenderPipelines.GUI_TEXTURED, sliderTexId[i], barX, by, 0, 0, BAR_W, BAR_H, BAR_W, BAR_H, BAR_W, BAR_H, alpha(0xFFFFFFFF, pe));
            float t = i == 0 ? hue / 360f : i == 1 ? sat : val;
            // Marker x from the slider fraction over 54 px, e.g. hue 180 gives t 0.5 and 27 px.
            int mx = barX + Math.round(t * (BAR_W - 1));
            g.fill(mx - 1, by - 1, mx + 2, by + BAR_H + 1, alpha(0xFF000000, pe));
            g.fill(mx, by, mx + 1, by + BAR_H, alpha(0xFFFFFFFF, pe));
            g.text(mc.font, String.valueOf(values[i]), barX + BAR_W + 4, by + 1, pText);
        }
        // Farb-Preview + Hex unter den Slidern
        int prevY = y0 + previewY();
        // A 40x9 colour swatch with a 1 px black border.
        g.fill(inX - 1, prevY - 1, inX + 41, prevY + 10, alpha(0xFF000000, pe));
        g.fill(inX, prevY, inX + 40, prevY + 9, alpha(Paint.color, pe));
        // Only the low 24 bits are printed, e.g. 0xFF12AB34 shows as #12AB34.
        g.text(mc.font, String.format("#%06X", Paint.color & 0xFFFFFF), inX + 45, prevY + 1, pText);

        // Panel unten links: Pinselgroesse, Helligkeit und ggf. Grosse-Pixel-Checkbox
        int sizePanelTop = sizePanelY();
        panel(g, x0, sizePanelTop, leftWidth(), sizePanelHeight(), pe);
        int sizeY = sizePanelTop + PAD;
        // The bar shows and edits the eraser size while the eraser is active, otherwise the brush
        // size.
        int activeSize = Paint.tool == Paint.Tool.ERASER ? Paint.eraserSize : Paint.brushSize;
        // sizeBarX() and sizeBarW() give 26 and 51; handleClick tests the same values.
        int sbX = sizeBarX(), sbW = sizeBarW();
        g.text(mc.font, "Px", inX, sizeY + 1, pText);
        g.fill(sbX - 1, sizeY - 1, sbX + sbW + 1, sizeY + BAR_H + 1, alpha(0xFF000000, pe));
        g.fill(sbX, sizeY, sbX + sbW, sizeY + BAR_H, alpha(0xFF15151B, pe));
        // Sizes 1..8 map to 0..1, e.g. size 4 gives 3/7 and a fill of round(0.43*50)+1 = 22 px.
        float st = (activeSize - 1) / 7f;           // Pixel-Groesse 1..8 -> Balkenanteil
        g.fill(sbX, sizeY, sbX + Math.round(st * (sbW - 1)) + 1, sizeY + BAR_H, alpha(0xFF8FB8D8, pe));
        // Marker wie bei den Slidern: schwarzer Rahmen, weisser Strich
        int sizeMarkerX = sbX + Math.round(st * (sbW - 1));
        g.fill(sizeMarkerX - 1, sizeY - 1, sizeMarkerX + 2, sizeY + BAR_H + 1, alpha(0xFF000000, pe));
        g.fill(sizeMarkerX, sizeY, sizeMarkerX + 1, sizeY + BAR_H, alpha(0xFFFFFFFF, pe));
        g.text(mc.font, String.valueOf(activeSize), sbX + sbW + 4, sizeY + 1, pText);
        // Tutorial-Hinweispfeil am Groessenbalken
        if (hint == TutorialProgress.Hint.SIZE) {
            panelArrow(g, x0 - 5, sizeY + BAR_H / 2, pe);
        }
        // Helligkeit: Dunkel/Hell-Kaestchen + Graustufen-Balken mit Mittelstrich
        int brY = brightnessY();
        g.fill(inX - 1, brY - 1, inX + BAR_H + 1, brY + BAR_H + 1, alpha(0xFF000000, pe));
        g.fill(inX, brY, inX + BAR_H / 2, brY + BAR_H, alpha(0xFF2A2A33, pe));
        g.fill(inX + BAR_H / 2, brY, inX + BAR_H, brY + BAR_H, alpha(0xFFE8E8F0, pe));
        g.fill(sbX - 1, brY - 1, sbX + sbW + 1, brY + BAR_H + 1, alpha(0xFF000000, pe));
        for (int i = 0; i < sbW; i++) {
            // Grey goes from 32 at the left to 240 at the right; with width 51 the middle pixel 25
            // gets 32 + 104 = 136.
            int v = 32 + Math.round((float) i / (sbW - 1) * 208f);
            g.fill(sbX + i, brY, sbX + i + 1, brY + BAR_H, alpha(0xFF000000 | (v << 16) | (v << 8) | v, pe));
        }
        // Centre line at pixel 25 of 51 marks brightness 0.
        int midX = sbX + Math.round((sbW - 1) / 2f);
        g.fill(midX, brY - 2, midX + 1, brY + BAR_H + 2, alpha(0xFF6E7A88, pe));
        // Brightness -10..+10 maps to 0..1, e.g. 0 gives 0.5 and sits on the centre line.
        float bt = (Paint.brightness + 10) / 20f;
        int bmx = sbX + Math.round(bt * (sbW - 1));
        g.fill(bmx - 1, brY - 1, bmx + 2, brY + BAR_H + 1, alpha(0xFF000000, pe));
        g.fill(bmx, brY, bmx + 1, brY + BAR_H, alpha(0xFFFFFFFF, pe));
        // Positive levels get an explicit plus sign; zero and negative levels print as they are.
        g.text(mc.font, Paint.brightness > 0 ? "+" + Paint.brightness : String.valueOf(Paint.brightness),
                sbX + sbW + 4, brY + 1, pText);
        // Tutorial-Pfeil an der Helligkeit
        if (hint == TutorialProgress.Hint.BRIGHTNESS) {
            panelArrow(g, x0 - 5, brY + BAR_H / 2, pe);
        }
        // The checkbox row exists only outside the sucher context, matching the extra height in
        // sizePanelHeight.
        if (bigPixelBox()) {
            int cbY = bigPixelY();
            boolean big = Paint.bigPixels();
            g.fill(inX - 1, cbY - 1, inX + 9, cbY + 9, alpha(0xFF000000, pe));
            g.fill(inX, cbY, inX + 8, cbY + 8, alpha(big ? 0xFF8FB8D8 : 0xFF15151B, pe));
            if (big) {
                // Six small fills in the dark ink colour form the tick mark inside the 8x8 box.
                int ink = alpha(0xFF15151B, pe);
                g.fill(inX + 1, cbY + 4, inX + 2, cbY + 6, ink);
                g.fill(inX + 2, cbY + 5, inX + 3, cbY + 7, ink);
                g.fill(inX + 3, cbY + 4, inX + 4, cbY + 6, ink);
                g.fill(inX + 4, cbY + 3, inX + 5, cbY + 5, ink);
                g.fill(inX + 5, cbY + 2, inX + 6, cbY + 4, ink);
                g.fill(inX + 6, cbY + 1, inX + 7, cbY + 3, ink);
            }
            g.text(mc.font, "Große Pixel", inX + 13, cbY + 1, pText);
            // Tutorial-Pfeil an der Checkbox
            if (hint == TutorialProgress.Hint.BIGPIXELS) {
                panelArrow(g, x0 - 5, cbY + 4, pe);
            }
        }

        // rechte Spalte: Vorschlaege + letzte Farben
        int rx = rightX() + slide;             // gleitet mit der linken Spalte
        int sh = suggestHeight();
        panel(g, rx, PANEL_Y, rightWidth(), sh, pe);
        // Swatches fill rows of four, 19 px apart; the panel height stays fixed at four rows
        // regardless of suggestions.length.
        for (int i = 0; i < suggestions.length; i++) {
            int sx = rx + PAD + (i % SUG_COLS) * (SWATCH + SWATCH_GAP);
            int sy = PANEL_Y + PAD + (i / SUG_COLS) * (SWATCH + SWATCH_GAP);
            // Every swatch whose value equals Paint.color exactly gets a white outer and black
            // inner ring.
            if (suggestions[i] == Paint.color) {      // Auswahlrahmen um die aktuelle Farbe
                g.fill(sx - 2, sy - 2, sx + SWATCH + 2, sy + SWATCH + 2, alpha(0xFFFFFFFF, pe));
                g.fill(sx - 1, sy - 1, sx + SWATCH + 1, sy + SWATCH + 1, alpha(0xFF000000, pe));
            }
            g.fill(sx, sy, sx + SWATCH, sy + SWATCH, alpha(suggestions[i], pe));
        }
        int ry = recentPanelY();
        panel(g, rx, ry, rightWidth(), recentHeight(), pe);
        // Only the first recentCount entries are drawn, in two rows of four.
        for (int i = 0; i < recentCount; i++) {
            int sx = rx + PAD + (i % SUG_COLS) * (SWATCH + SWATCH_GAP);
            int sy = ry + PAD + (i / SUG_COLS) * (SWATCH + SWATCH_GAP);
            g.fill(sx, sy, sx + SWATCH, sy + SWATCH, alpha(recent[i], pe));
        }
        // Restores the unscaled pose so the hotbar below is laid out in plain GUI pixels.
        g.pose().popMatrix();
        }                                          // if (pe > 0.01) endet hier

        // --- Hotbar-Slots ploppen nacheinander ein ---
        Paint.Tool[] orderNow = Paint.activeOrder();
        // Entering paint mode or a new order array restarts the pop-in wave with fresh appear
        // sounds.
        if ((Paint.mode && !prevMode) || orderNow != lastOrder) {
            barClock = 0f;
            popped = new boolean[13];   // Paint-Mode (wieder) an ODER Rolle gewechselt -> erneut einploppen
            lastOrder = orderNow;
        }
        prevMode = Paint.mode;
        // The wave clock only advances in paint mode, so it freezes while the overlay fades out.
        if (Paint.mode) barClock += dt;
        int sw = mc.getWindow().getGuiScaledWidth(), screenH = mc.getWindow().getGuiScaledHeight();
        // A non-negative displayIndex takes precedence over toolIndex as the highlighted slot.
        int selected = Paint.displayIndex >= 0 ? Paint.displayIndex : Paint.toolIndex;
        if (Paint.mode && selected != lastSelected) {
            // The click sound and selection pulse need a valid previous and current slot, so the
            // first selection after start stays silent.
            if (lastSelected >= 0 && selected >= 0 && selected < 13) {
                // jeder Wechsel klickt dezent
                mc.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.8f, 0.2f));
                selClock = 0f;         // Selector-Wippen neu starten
            }
            // Any change, including the first, shows the name tooltip again.
            nameClock = 0f;            // neuer Slot -> Namens-Tooltip einblenden
            lastSelected = selected;
        }
        selClock += dt;
        nameClock += dt;
        // Per-frame smoothing factor independent of frame rate: at dt 0.016 s it is about 0.148,
        // so scales move about 15 % of the remaining gap.
        float selLerp = 1f - (float) Math.exp(-dt * 10f);   // weiche Anschwellung/Verengung
        // Selector wippt nach einem Wechsel kurz
        float selPop = SELECT_PULSE * (float) Math.sin(Math.PI * Math.max(0f, Math.min(1f, selClock / SELECT_PULSE_TIME)));
        Paint.Tool[] order = Paint.activeOrder();     // Slot-Anzahl und Reihenfolge folgen der
        int tools = order.length;                    // Rolle
        // Gruppen-Luecken vor Slot 4 und 10, wenn die Hotbar mehr Slots als die Sucher-Reihe hat
        boolean grouped = tools > Paint.SUCHER_ORDER.length;
        float grpGap = 6f * 1.125f;
        // Skalen vorab berechnen, damit die Gesamtbreite feststeht
        Window win = mc.getWindow();
        // Mouse position in the same GUI-scaled units as slotRects.
        double mcx = mc.mouseHandler.getScaledXPos(win), mcy = mc.mouseHandler.getScaledYPos(win);
        float[] scales = new float[tools];
        // Scales are computed first so the total width, gaps included, is known before the bar is
        // centred.
        float totalW = grouped ? 2f * grpGap : 0f;
        int hoveredSlot = -1;               // welcher Slot unter der Maus liegt (fuer Namens-Tooltip)
        for (int i = 0; i < tools; i++) {
            // Eases the selected slot toward 1.10 and all others back toward 1.
            selScale[i] += ((selected == i ? SELECT_SCALE : 1f) - selScale[i]) * selLerp;
            // Slot unter der Maus waechst weich mit (Hover-Anschwellung)
            boolean hovered = mcx >= slotRects[i][0] && mcy >= slotRects[i][1]
                    && mcx < slotRects[i][0] + slotRects[i][2]
                    && mcy < slotRects[i][1] + slotRects[i][3];
            // The hover test above uses the boxes written on the previous frame, because this
            // frame's boxes are only written while drawing.
            if (hovered) hoveredSlot = i;
            hoverScale[i] += ((hovered ? 1f : 0f) - hoverScale[i]) * selLerp;
            // Each slot starts 0.045 s after its left neighbour and needs 0.28 s to appear, e.g.
            // slot 4 starts at 0.18 s and is full at 0.46 s.
            float p = Math.max(0f, Math.min(1f, (barClock - i * BAR_STAGGER) / BAR_APPEAR));
            // The appear sound fires once per slot per wave; pitch rises 0.08 per slot, e.g. slot
            // 5 plays at 1.7.
            if (p > 0f && !popped[i]) {
                popped[i] = true;
                // gestaffelter Ton, Tonhoehe steigt nach rechts
                mc.getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK.value(), 1.3f + 0.08f * i, 0.25f));
            }
            // Grows to 1.18 at p 0.5 and returns to 1 at p 1.
            float pulse = 1f + APPEAR_PULSE * (float) Math.sin(Math.PI * p);
            // Erscheinen-Puls, Auswahl und Hover, mal Grundfaktor
            scales[i] = (pulse * selScale[i] + (i == selected ? selPop : 0f))
                    * (1f + 0.07f * hoverScale[i]) * BAR_SCALE;
            // Settled widths are tile width times 1.35, or times 1.485 for the selected slot.
            totalW += hotbarW[tileIndex(i, tools)] * scales[i];
        }
        // Left edge of a centred bar; bottomY starts 26 px lower at ease 0 so the whole bar rises
        // as the overlay fades in.
        float cursor = sw / 2f - totalW / 2f;
        // Slots stehen unten und fahren beim Einblenden hoch
        int bottomY = screenH - 3 + Math.round(26f * (1f - ease));
        // Phase 1: Boxen einlaufen lassen
        for (int i = 0; i < tools; i++) {
            // The gap width was already counted into totalW, so centring stays correct.
            if (grouped && (i == 4 || i == 10)) cursor += grpGap;  // Luecke vor den Gruppen
            int tile = tileIndex(i, tools);
            float slotW = hotbarW[tile] * scales[i];
            float p = Math.max(0f, Math.min(1f, (barClock - i * BAR_STAGGER) / BAR_APPEAR));
            // Slots not yet started still advance the cursor, keeping later slots at their final
            // x.
            if (p <= 0f) {                       // noch nicht dran: unsichtbar, Platz reservieren
                cursor += slotW;
                continue;
            }
            // Reaches full opacity at p 0.4, scaled by the overlay ease.
            float slotAlpha = ease * Math.min(1f, p * 2.5f);
            float easeUp = 1f - (1f - p) * (1f - p) * (1f - p);
            // Each slot starts 34 px lower and rises with a cubic ease-out of its own progress.
            int rise = Math.round(34f * (1f - easeUp));   // unter dem Schirm losfahren
            // The tile image of hotbarW by 22 px is stretched to this scaled box.
            int boxW = Math.round(slotW), boxH = Math.round(HOTBAR_H * scales[i]);
            int x = Math.round(cursor), yTop = (bottomY + rise) - boxH;
            // These boxes drive slotAt, the hover test and the selector placement.
            slotRects[i][0] = x;
            slotRects[i][1] = yTop;
            slotRects[i][2] = boxW;
            slotRects[i][3] = boxH;
            g.blit(RenderPipelines.GUI_TEXTURED, hotbarTex[tile], x, yTop, 0, 0, boxW, boxH,
                    hotbarW[tile], HOTBAR_H, hotbarW[tile], HOTBAR_H, alpha(0xFFFFFFFF, slotAlpha));
            Paint.Tool t = order[i];
            // Icon lookup goes tool to key to loaded texture.
            Identifier iconTex = toolTexByKey.get(ICON_KEY.get(t));
            // Status-Icons folgen dem Zustand: Bewegungssperre, Snapping, Freecam
            if (t == Paint.Tool.LOCK && Paint.movementLocked) iconTex = lockOnTex;
            else if (t == Paint.Tool.SNAP && !SnapManager.active()) iconTex = snapOffTex;
            else if (t == Paint.Tool.FREECAM && Freecam.active()) iconTex = freecamOnTex;
            // Icon folgt der animierten Box (80 % von 16px, skaliert mit)
            int icon = Math.round(16f * 0.8f * scales[i]);
            // Icon side is 12.8 px times scale, e.g. round(12.8*1.35) = 17, centred on the tile's
            // icon centre.
            float centerOff = SLOT_CENTER[tile];
            int ix = Math.round(cursor + centerOff * scales[i] - icon / 2f);
            int iy = Math.round(yTop + 11f * scales[i] - icon / 2f);
            g.blit(RenderPipelines.GUI_TEXTURED, iconTex, ix, iy, 0, 0, icon, icon, 16, 16, 16, 16, alpha(0xFFFFFFFF, slotAlpha));
            // Hinweispfeil ueber dem Slot, den das Tutorial als Naechstes verlangt
            if (t == TutorialProgress.wantedTool()) {
                // Tutorial arrow 10.4 px times scale, drawn 2 px above the box and bobbing up and
                // down by up to 2 px.
                int aw = Math.round(16f * 0.65f * scales[i]);
                float bob = 2f * (float) Math.sin(GuiStyle.clock() * 5.0);   // weiches Auf-Ab
                int ax = Math.round(cursor + centerOff * scales[i] - aw / 2f);
                int ay = Math.round(yTop - aw - 2 + bob);
                g.blit(RenderPipelines.GUI_TEXTURED, arrowTex, ax, ay, 0, 0, aw, aw, 16, 16, 16, 16,
                        alpha(0xFFFFFFFF, slotAlpha));
            }
            // Advances by the unrounded width so rounding errors do not add up along the bar.
            cursor += slotW;
        }
        // Phase 2: der Selector legt sich ueber die aktive Box
        if (selected >= 0 && selected < tools && slotRects[selected][2] > 0) {
            // Requires a drawn box for the selected slot and waits until that slot has started
            // appearing.
            float p = Math.max(0f, Math.min(1f, (barClock - selected * BAR_STAGGER) / BAR_APPEAR));
            if (p > 0f) {
                float slotAlpha = ease * Math.min(1f, p * 2.5f);   // gleicher fade-in wie die Slots
                // The 24x23 selector scales with the slot, so it also pulses and grows with it.
                int selW = Math.round(24f * scales[selected]);
                int selH = Math.round(23f * scales[selected]);
                int sx = slotRects[selected][0] + Math.round(slotRects[selected][2] / 2f - selW / 2f);
                // Boxes built from the right-hand tile get their selector moved 1 px to the left.
                if (tileIndex(selected, tools) == 2) sx -= 1;
                // vertikal um die Box zentriert
                int sy = slotRects[selected][1] - Math.round((selH - slotRects[selected][3]) / 2f);
                // Vertically centred: the selector's extra height is split above and below the
                // box.
                g.blit(RenderPipelines.GUI_TEXTURED, SELECTOR_TEX, sx, sy, 0, 0, selW, selH, 24, 23, 24, 23, alpha(0xFFFFFFFF, slotAlpha));
            }
        }
        // Namens-Tooltip ueber der Hotbar: bei Hover sofort, nach Auswahlwechsel 2 s lang.
        int nameSlot = -1;
        float nameAlpha = ease;
        // A hovered slot always wins over the recently selected one and shows at full overlay
        // alpha.
        if (hoveredSlot >= 0 && hoveredSlot < tools) {
            nameSlot = hoveredSlot;
        } else if (nameClock < 2.0f && selected >= 0 && selected < tools) {
            nameSlot = selected;
            // The selection tooltip holds for 1.5 s and then fades over 0.5 s, e.g. at 1.75 s it
            // is at half alpha.
            nameAlpha = ease * Math.min(1f, (2.0f - nameClock) / 0.5f);   // sanft ausfaden
        }
        if (nameSlot >= 0 && nameSlot < slotRects.length) {
            String name = TOOL_NAME.getOrDefault(order[nameSlot], "");
            // Placed 12 px above the slot top but centred on the screen, not on the slot.
            int tipY = slotRects[nameSlot][1] - 12;
            g.centeredText(mc.font, name, sw / 2, tipY, alpha(0xFFE8E8E8, nameAlpha));
        }

        // Pipette: Farb-Vorschau am Mauszeiger, solange unter der Maus eine Blockfarbe liegt
        if (Paint.tool == Paint.Tool.PIPETTE && Paint.blockHoverColor != 0) {
            // A 16x16 colour sample with a 1 px black border, 8 px right of and below the cursor;
            // a hover colour of 0 means nothing to show.
            int cx = (int) mcx, cy = (int) mcy;
            g.fill(cx + 8, cy + 8, cx + 24, cy + 24, alpha(0xFF000000, ease));
            g.fill(cx + 9, cy + 9, cx + 23, cy + 23, alpha(Paint.blockHoverColor, ease));
        }
    }

    /**
     * The four tools for which the colour panels fade in and accept clicks.
     */
    private static boolean paintToolSelected() {
        return Paint.tool == Paint.Tool.BRUSH || Paint.tool == Paint.Tool.ERASER
                || Paint.tool == Paint.Tool.PIPETTE || Paint.tool == Paint.Tool.BUCKET;
    }

    /**
     * Draws a 1 px black frame at 85 % of the fade and a semi-transparent dark fill inside it.
     */
    private static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, float ease) {
        // Rahmen + halbtransparenter Hintergrund
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, alpha(0xFF000000, 0.85f * ease));
        g.fill(x, y, x + w, y + h, alpha(0xE6202028, ease));
    }

    // --- oeffentliche Klick-Schnittstelle ---------------------------------

    /** Liefert true, wenn der Klick von den Panels geschluckt wurde. */
    public static boolean handleClick(double mx, double my, boolean edge) {
        if (!Paint.mode) return false;
        if (anim < 0.5f) return false;
        // Clicks pass through to the world unless the panels are at least half faded in for a
        // painting tool, matching what render shows.
        ensureInit();
        // Panels nur bei aktivem Malwerkzeug bedienbar (wie gezeichnet)
        if (!paintToolSelected() || panelAnim < 0.5f) return false;

        // Klickkoordinaten auf die verkleinerten Panels umrechnen
        mx /= MENU_SCALE;
        // Converts screen coordinates to panel units, e.g. screen x 99 becomes 110, the left edge
        // of the right column; hit tests use the resting positions without the slide.
        my /= MENU_SCALE;
        // Same slider x as render: 8 + 5 + 9 = 22.
        int barX = PANEL_X + PAD + 9;
        // Everything inside the 96x111 HSV panel is handled here.
        if (mx >= PANEL_X && my >= PANEL_Y && mx < PANEL_X + leftWidth() && my < PANEL_Y + hsvHeight()) {
            int inX = PANEL_X + PAD, inY = PANEL_Y + PAD;
            if (mx >= inX && my >= inY && mx < inX + SV_W && my < inY + SV_H) {
                // Horizontal position gives saturation over 85 px and vertical gives value over 49
                // px, top being 1.
                sat = clamp01((float) (mx - inX) / (SV_W - 1));
                val = 1f - clamp01((float) (my - inY) / (SV_H - 1));
                Paint.color = hsvToArgb(hue, sat, val);
                // The slider ramps depend on sat and val, so they are repainted along with the
                // field.
                rebuildDynamic();
                return true;
            }
            for (int i = 0; i < 3; i++) {
                int by = PANEL_Y + sliderY(i);
                // The hit zone extends 1 px past each end of the bar; clamp01 keeps the value in
                // range there.
                if (mx >= barX - 1 && mx < barX + BAR_W + 1 && my >= by - 1 && my < by + BAR_H + 1) {
                    // Fraction over 54 px, e.g. 27 px in gives 0.5, i.e. hue 180 or 50 %.
                    float t = clamp01((float) (mx - barX) / (BAR_W - 1));
                    if (i == 0) hue = t * 360f; else if (i == 1) sat = t; else val = t;
                    Paint.color = hsvToArgb(hue, sat, val);
                    rebuildDynamic();
                    return true;
                }
            }
            // Clicks on empty panel area are still consumed so they do not paint through.
            return true; // Panelflaeche schluckt den Klick (bleibt "ueber GUI", malt nicht)
        }
        // Klick auf das Panel unten links: Groesse, Helligkeit, Checkbox
        if (mx >= PANEL_X && my >= sizePanelY() && mx < PANEL_X + leftWidth()
                && my < sizePanelY() + sizePanelHeight()) {
            // Size bar row top, 130 with the current constants.
            int sy = sizePanelY() + PAD;
            // Checkbox row spans 10 px; a held or dragged click is consumed without toggling, only
            // the click start toggles.
            if (bigPixelBox() && my >= bigPixelY() - 1 && my < bigPixelY() + 9) {   // Checkbox toggelt nur bei Klickbeginn
                if (edge) Paint.toggleCellSize();
                return true;
            }
            if (mx >= sizeBarX() - 1 && mx < sizeBarX() + sizeBarW() + 1 && my >= sy - 1 && my < sy + BAR_H + 1) {
                // Maps the bar to sizes 1..8, e.g. 25 px into the 51 px bar gives 0.5*7 = 3.5,
                // rounded to 4, so size 5.
                int v = 1 + Math.round(clamp01((float) (mx - sizeBarX()) / (sizeBarW() - 1)) * 7f);
                if (Paint.tool == Paint.Tool.ERASER) Paint.eraserSize = v; else Paint.brushSize = v;
            }
            // The brightness row starts 13 px below the size row, so the two hit zones never
            // overlap.
            int brY = brightnessY();
            if (my >= brY - 1 && my < brY + BAR_H + 1) {
                int sbX = sizeBarX(), sbW = sizeBarW();
                if (mx >= sbX - 1 && mx < sbX + sbW + 1) {
                    float t = clamp01((float) (mx - sbX) / (sbW - 1));
                    // Linear map to -10..+10, e.g. t 0.75 gives level 5.
                    int lvl = Math.round((t * 2f - 1f) * 10f);   // gemappt auf -10..+10
                    // Clicks near the centre snap to 0, e.g. t 0.55 would give 1 but lies within
                    // 0.06 of the middle and becomes 0.
                    if (Math.abs(lvl) <= 1 && Math.abs(t - 0.5f) < 0.06f) lvl = 0; // Null rastet ein
                    Paint.setBrightness(lvl);
                }
            }
            // The whole lower-left panel consumes clicks even outside its controls.
            return true;
        }
        int rx = rightX();
        if (mx >= rx && my >= PANEL_Y && mx < rx + rightWidth() && my < PANEL_Y + suggestHeight()) {
            for (int i = 0; i < suggestions.length; i++) {
                int sx = rx + PAD + (i % SUG_COLS) * (SWATCH + SWATCH_GAP);
                int sy = PANEL_Y + PAD + (i / SUG_COLS) * (SWATCH + SWATCH_GAP);
                // Swatches do not overlap, so at most one setColor runs per click.
                if (mx >= sx && my >= sy && mx < sx + SWATCH && my < sy + SWATCH) setColor(suggestions[i]);
            }
            return true;
        }
        int ry = recentPanelY();
        // Empty recent slots lie inside the panel but have no swatch, so clicks there only get
        // consumed.
        if (mx >= rx && my >= ry && mx < rx + rightWidth() && my < ry + recentHeight()) {
            for (int i = 0; i < recentCount; i++) {
                int sx = rx + PAD + (i % SUG_COLS) * (SWATCH + SWATCH_GAP);
                int sy = ry + PAD + (i / SUG_COLS) * (SWATCH + SWATCH_GAP);
                if (mx >= sx && my >= sy && mx < sx + SWATCH && my < sy + SWATCH) setColor(recent[i]);
            }
            return true;
        }
        // Clicks outside all panels are left to the caller.
        return false;
    }

    /** Setzt die aktuelle Farbe (z. B. aus der Pipette) und gleicht HSV an. */
    public static void setColor(int argb) {
        // Alpha is forced to opaque so stored colours compare equal to those in the swatch lists.
        Paint.color = argb | 0xFF000000;
        float[] hsv = argbToHsv(Paint.color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        // Before ensureInit the textures don't exist; the HSV values set here are drawn once
        // initialisation repaints them.
        if (initialized) rebuildDynamic();
    }

    /** Farbe vorn in den Verlauf ziehen. */
    public static void pushRecent(int argb) {
        // Forced opaque so a colour matches an entry stored earlier regardless of its input alpha.
        argb |= 0xFF000000;
        int found = -1;
        // Finds the last matching index; pushRecent itself never stores a colour twice.
        for (int i = 0; i < recentCount; i++) if (recent[i] == argb) found = i;
        // Already at the front: nothing moves.
        if (found == 0) return;
        // A known colour shifts only the entries before it; a new one shifts the list by one,
        // dropping the eighth entry when full.
        int end = found >= 0 ? found : Math.min(recentCount, recent.length - 1);
        // Example: [A, B, C] with B pushed gives end 1 and yields [B, A, C], count still 3.
        for (int i = end; i > 0; i--) recent[i] = recent[i - 1];
        recent[0] = argb;
        // New colours raise the count up to at most 8; moved ones keep it.
        recentCount = Math.min(recent.length, found >= 0 ? recentCount : recentCount + 1);
    }

    // --- Geometrie (eine Quelle fuer Render + Klick) -----------------------

    private static int leftWidth() {
        // 5 + 86 + 5 = 96.
        return PAD + SV_W + PAD;          // Panelbreite = SV-Feld + Raender
    }

    private static int sliderY(int i) {
        // Relative to the panel top: 60 + 11*i, i.e. 60, 71, 82.
        return PAD + SV_H + PAD + i * (BAR_H + BAR_GAP);   // unter dem SV-Feld
    }

    private static int previewY() {
        // sliderY(3) is the row after V, 93, plus 2 gives 95.
        return sliderY(3) + 2;                              // Farbe+Hex unter den Slidern
    }

    private static int hsvHeight() {
        // 95 + 9 + 2 + 5 = 111.
        return previewY() + 9 + 2 + PAD;                    // Panel umschliesst die Preview-Reihe
    }

    // Hinweispfeil links neben einem Panel-Element, seitlich gedreht
    private static void panelArrow(GuiGraphicsExtractor g, int x, int y, float pe) {
        // Arrow side round(10.4) = 10 px; it bobs sideways by up to 2 px and is turned a quarter
        // turn to point at the panel element.
        int aw = Math.round(16f * 0.65f);
        float bob = 2f * (float) Math.sin(GuiStyle.clock() * 5.0);
        g.pose().pushMatrix();
        // Translating first makes the rotation turn the arrow around its own centre at (x, y).
        g.pose().translate(x - bob, y);
        g.pose().rotate(-(float) (Math.PI / 2));
        g.blit(RenderPipelines.GUI_TEXTURED, arrowTex, -aw / 2, -aw / 2, 0, 0, aw, aw, 16, 16, 16, 16,
                alpha(0xFFFFFFFF, pe));
        g.pose().popMatrix();
    }

    private static int sizePanelHeight() {
        // 5 + 8 + 5 + 8 + 5 = 31, plus 13 for the checkbox row, 44.
        return PAD + BAR_H + PAD + BAR_H + (bigPixelBox() ? (PAD + 8) : 0) + PAD;   // Groesse + Helligkeit + evtl. Checkbox
    }

    private static int brightnessY() {
        // The brightness row lies one bar and one pad below the size row: 125 + 18 = 143.
        return sizePanelY() + PAD + BAR_H + PAD;
    }

    private static int bigPixelY() {
        // 143 + 8 + 5 = 156.
        return brightnessY() + BAR_H + PAD;
    }

    // Checkbox nicht im Sucher-Kontext
    private static boolean bigPixelBox() {
        // Both render and handleClick ask this each time, so the layout follows context changes
        // right away.
        return !Paint.isSucherContext();
    }

    private static int sizePanelY() {
        // mindestens unter dem HSV-Panel, sonst unten buendig mit dem Verlaufs-Panel
        return Math.max(PANEL_Y + hsvHeight() + COL_GAP, recentPanelY() + recentHeight() - sizePanelHeight());
    }

    private static int sizeBarX() {
        // 5 + 9 + 8 + 4 = 26, leaving room for the label or the brightness icon.
        return PAD + 9 + BAR_H + 4; // hinter Label bzw. Helligkeits-Kaestchen
    }

    private static int sizeBarW() {
        // 96 - 26 - 5 - 14 = 51, leaving 14 px for the value text.
        return leftWidth() - sizeBarX() - PAD - 14;  // Platz fuer den Wert daneben
    }

    private static int rightX() {
        // 8 + 96 + 6 = 110.
        return PANEL_X + leftWidth() + COL_GAP;
    }

    private static int rightWidth() {
        int cols = SUG_COLS;
        // 5 + 64 + 9 + 5 = 83.
        return PAD + cols * SWATCH + (cols - 1) * SWATCH_GAP + PAD;
    }

    private static int suggestHeight() {
        int rows = 4;  // feste Gesamthoehe: 4 Reihen
        // Also 83, so the suggestion panel is square.
        return PAD + rows * SWATCH + (rows - 1) * SWATCH_GAP + PAD;
    }

    private static int recentPanelY() {
        // 8 + 83 + 6 = 97.
        return PANEL_Y + suggestHeight() + COL_GAP;
    }

    private static int recentHeight() {
        // 5 + 32 + 3 + 5 = 45.
        return PAD + 2 * SWATCH + SWATCH_GAP + PAD;   // 2 Reihen fuer 8 Farben
    }

    // --- Init & Farbkonvertierung ------------------------------------------

    private static int hsvToArgb(float h, float s, float v) {
        // Chroma-based HSV to RGB with h in degrees and s, v in [0, 1].
        float c = v * s;
        // Wraps any hue, negative included, into [0, 360) and splits it into six 60-degree
        // sectors.
        float hp = (((h % 360f) + 360f) % 360f) / 60f;
        float x = c * (1 - Math.abs((hp % 2) - 1));
        float r, g, b;
        // Each sector picks which channel gets the chroma and which the intermediate value, e.g. h
        // 120, s 1, v 1 gives hp 2, r 0, g 1, b 0.
        if (hp < 1) { r = c; g = x; b = 0; }
        else if (hp < 2) { r = x; g = c; b = 0; }
        else if (hp < 3) { r = 0; g = c; b = x; }
        else if (hp < 4) { r = 0; g = x; b = c; }
        else if (hp < 5) { r = x; g = 0; b = c; }
        else { r = c; g = 0; b = x; }
        // Adding m lifts all channels so the brightest equals v; the result is always opaque.
        float m = v - c;
        return 0xFF000000 | (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8) | Math.round((b + m) * 255);
    }

    private static float[] argbToHsv(int argb) {
        // Alpha is ignored; channels become fractions in [0, 1].
        float r = ((argb >> 16) & 0xFF) / 255f, g = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h;
        // Greys have no defined hue and get 0, so picking a grey via setColor resets the hue
        // slider to 0.
        if (d == 0) h = 0;
        else if (max == r) h = 60f * (((g - b) / d) % 6);
        else if (max == g) h = 60f * (((b - r) / d) + 2);
        else h = 60f * (((r - g) / d) + 4);
        // The red sector can yield a negative angle, which is moved into [0, 360).
        if (h < 0) h += 360f;
        // Saturation is 0 for black to avoid dividing by zero.
        return new float[]{h, max == 0 ? 0 : d / max, max};
    }

    private static void ensureInit() {
        // The flag is set before loading, so the loading runs at most once.
        if (initialized) return;
        initialized = true;
        Minecraft mc = Minecraft.getInstance();
        // alle Werkzeug-Icons je Icon-Schluessel laden
        for (String key : new HashSet<>(ICON_KEY.values())) {
            // The HashSet removes duplicate icon keys before loading.
            toolTexByKey.put(key, loadTool(key, "paint_tool_" + key));
        }
        // Status-Icons fuer die umschaltbaren Werkzeuge
        freecamOnTex = loadTool("freecam_an", "paint_tool_freecam_on");
        lockOnTex = loadTool("lock_on", "paint_tool_lock_on");
        snapOffTex = loadTool("snapping_off", "paint_tool_snap_off");
        arrowTex = loadTool("tutorial_arrow", "tutorial_arrow");   // Hinweispfeil
        String[] tiles = {"hotbar_left", "hotbar_mid", "hotbar_right", "hotbar_single"};
        for (int i = 0; i < tiles.length; i++) {
            // A missing or unreadable tile image is rethrown as RuntimeException naming the tile.
            try (InputStream is = PaintUi.class.getResourceAsStream("/assets/ken-chameleon/textures/gui/hotbar/" + tiles[i] + ".png")) {
                NativeImage img = NativeImage.read(is);
                // The image width sets the unscaled slot width of every slot using this tile.
                hotbarW[i] = img.getWidth();
                hotbarTex[i] = KenChameleon.id("hotbar_" + i);
                mc.getTextureManager().register(hotbarTex[i], new DynamicTexture(() -> "chameleon_hotbar", img));
            } catch (Exception e) {
                throw new RuntimeException("[Chameleon] Hotbar-Textur fehlt: " + tiles[i], e);
            }
        }
        // SV image and slider images are created empty and filled by rebuildDynamic at the end of
        // this method.
        svImg = new NativeImage(SV_W, SV_H, false);
        svTex = new DynamicTexture(() -> "chameleon_paint_sv", svImg);
        svTexId = KenChameleon.id("paint_sv");
        mc.getTextureManager().register(svTexId, svTex);
        for (int i = 0; i < 3; i++) {
            sliderImg[i] = new NativeImage(BAR_W, BAR_H, false);
            sliderTex[i] = new DynamicTexture(() -> "chameleon_paint_slider", sliderImg[i]);
            sliderTexId[i] = KenChameleon.id("paint_slider_" + i);
            mc.getTextureManager().register(sliderTexId[i], sliderTex[i]);
        }
        // Starts the HSV fields from the current Paint.color so the picker matches it.
        float[] hsv = argbToHsv(Paint.color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        rebuildDynamic();
    }

    /** Ein Icon laden und anmelden; name = Dateiname ohne Endung, idPath = Textur-ID-Pfad. */
    private static Identifier loadTool(String name, String idPath) {
        // Reads the PNG from the class path and registers it as a dynamic texture under the given
        // id; failures are rethrown with the file name.
        try (InputStream s = PaintUi.class
                .getResourceAsStream("/assets/ken-chameleon/textures/gui/tools/" + name + ".png")) {
            NativeImage img = NativeImage.read(s);
            Identifier id = KenChameleon.id(idPath);
            Minecraft.getInstance().getTextureManager()
                    .register(id, new DynamicTexture(() -> "chameleon_" + idPath, img));
            return id;
        } catch (Exception e) {
            throw new RuntimeException("[Chameleon] Tool-Icon fehlt: " + name, e);
        }
    }

    // Kachel-Rolle je Slot innerhalb seiner Hotbar-Gruppe
    private static final int SPLIT_A = 3;   // letzter Slot der ersten Gruppe
    private static final int SPLIT_B = 9;   // letzter Slot der zweiten Gruppe

    /**
     * Returns 0 left, 1 middle, 2 right or 3 single tile for slot i within its group.
     */
    private static int tileIndex(int i, int count) {
        int start, end;
        // Without grouping one group spans all slots; otherwise groups are 0..3, 4..9 and
        // 10..count-1, each clipped to the slot count.
        if (count <= Paint.SUCHER_ORDER.length) { start = 0; end = count - 1; }
        else if (i <= SPLIT_A) { start = 0; end = Math.min(SPLIT_A, count - 1); }
        else if (i <= SPLIT_B) { start = SPLIT_A + 1; end = Math.min(SPLIT_B, count - 1); }
        else { start = SPLIT_B + 1; end = count - 1; }
        // A group of one slot, e.g. slot 10 when there are 11 slots, uses the standalone tile.
        if (start == end) return 3;          // alleinstehend
        if (i == start) return 0;            // links
        if (i == end) return 2;              // rechts
        return 1;                            // mitte
    }

    private static int alpha(int argb, float f) {
        // Scales the colour's own alpha by f clamped to [0, 1], e.g. 0xE6 (230) at 0.5 becomes
        // 115; >>> keeps the alpha byte unsigned.
        int a = Math.round((argb >>> 24) * Math.max(0f, Math.min(1f, f)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** SV-Feld und Slider-Texturen aus hue/sat/val neu zeichnen. */
    private static void rebuildDynamic() {
        // The field shows the current hue: saturation grows to the right and value falls from top
        // to bottom.
        for (int y = 0; y < SV_H; y++) {
            for (int x = 0; x < SV_W; x++) {
                svImg.setPixel(x, y, hsvToArgb(hue, x / (float) (SV_W - 1), 1f - (y / (float) (SV_H - 1))));
            }
        }
        // upload pushes the changed image to the GPU texture; without it the old picture stays on
        // screen.
        svTex.upload();
        for (int i = 0; i < 3; i++) {
            for (int x = 0; x < BAR_W; x++) {
                float t = x / (float) (BAR_W - 1);
                int col = switch (i) {
                    // The hue bar is always the full spectrum at full saturation and value.
                    case 0 -> hsvToArgb(t * 360f, 1f, 1f);
                    // The saturation and value bars use the other two current components, so they
                    // must be rebuilt whenever any component changes.
                    case 1 -> hsvToArgb(hue, t, val);
                    default -> hsvToArgb(hue, sat, t);
                };
                // Every column is one solid colour across the full 8 px bar height.
                for (int y = 0; y < BAR_H; y++) sliderImg[i].setPixel(x, y, col);
            }
            sliderTex[i].upload();
        }
    }
}
