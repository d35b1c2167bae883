/*
 * Draws a bottom-left list of control hints, each row made of key or mouse icons followed by a
 * label, and picks the rows from the player's role, paint mode, held tool and tutorial progress.
 * render is meant to run once per frame: it resolves the role, loads every icon texture on first
 * use through ensureInit, and advances the mouse-motion and scroll timers. It then builds the rows
 * with the build methods and addGroup, lays them out bottom-up, and eases each row by its id
 * through the shared anims map before drawing icon layers and text. notifyScroll feeds the scroll
 * timers, while height() and chatShift() expose the layout results of the most recent render.
 */
package ken.chameleon.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.DeathClient;
import ken.chameleon.client.Freecam;
import ken.chameleon.client.KenChameleonClient;
import ken.chameleon.client.SnapManager;
import ken.chameleon.client.TutorialProgress;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Steuerungs-HUD unten links: Zeilen aus Tasten-Icons + Beschriftung, die per lerp
 * ein- und ausgleiten. Inhalt hängt von Rolle, Malmodus, Werkzeug und Tutorial-Fortschritt ab.
 */
public final class ControlsHud {

    /**
     * When false, only the "Steuerung" row is built, and it is shown only while no screen is open.
     */
    private static boolean visible = false;

    /**
     * The new state takes effect on the next render, where rows slide in or fade out rather than
     * switching at once.
     */
    public static void toggle() {
        visible = !visible;
    }

    /**
     * Left edge of the first icon in GUI pixels.
     */
    private static final int X0 = 8;
    /**
     * Gap between the screen bottom and the bottom edge of the lowest row.
     */
    private static final int MARGIN_Y = 8;
    // Zeilenhöhe und Lücke zwischen Gruppen.
    private static final int ROW_H = 16;
    private static final int GROUP_GAP = 6;
    // Icons werden auf 70 % skaliert.
    private static final float ICON_SCALE = 0.7f;
    /**
     * Horizontal space after every icon; render subtracts it once after the last icon.
     */
    private static final int ICON_GAP = 2;
    // Abstand zwischen letztem Icon und Text.
    private static final int LABEL_GAP = 5;

    /**
     * Full-alpha colour; render scales its alpha per row through withAlpha.
     */
    private static final int LABEL_COLOR = 0xFFDADADA; // Hellgrau

    /**
     * Maps an icon or layer name to its registered texture id; ensureInit fills it once, and
     * drawIcon skips any layer missing here.
     */
    private static final Map<String, Identifier> texId = new HashMap<>();
    /**
     * Native pixel width and height per name; drawIcon uses the base icon's size for on-screen
     * scaling and each layer's own size as its source region.
     */
    private static final Map<String, int[]> texSize = new HashMap<>();
    /**
     * Set before loading, so later calls return at once even if a texture load threw.
     */
    private static boolean initialized = false;

    /**
     * Zero means no frame has run yet, and render then assumes a 0.016 s step.
     */
    private static long lastNanos = 0L;

    /** Zeile = ein ODER mehrere Icons + Text. Gleiche id → dieselbe Animation gleitet in den neuen Slot. */
    private record Row(String id, String[] icons, String label) {}

    /**
     * Per-row animation state keyed by row id: current top y and opacity, with fresh marking an
     * entry whose start position is not yet set.
     */
    private static final class Anim {
        /**
         * Kept after the row leaves the list, so a fading entry is still drawn with its last icons
         * and label.
         */
        Row row;
        float y, alpha;
        boolean fresh = true;
    }

    /**
     * Entries persist across frames and are removed only once a dropped row has faded to 0.03 or
     * less.
     */
    private static final Map<String, Anim> anims = new HashMap<>();
    private static float stackHeight = 0;
    private static float chatShift = 0;

    // Maus-Icons leuchten nach Scrollen/Bewegen noch 0,15 s nach.
    private static final float HOLD = 0.15f;
    /**
     * Seconds of highlight left; set to HOLD on input, reduced by dt every frame, active while
     * positive.
     */
    private static float scrollUpT, scrollDownT;
    private static float moveUpT, moveDownT, moveLeftT, moveRightT;
    /**
     * Cursor position from the previous frame; rawInit stops the first frame from producing a
     * delta against 0,0.
     */
    private static double lastRawX, lastRawY;
    private static boolean rawInit = false;

    /** Belegte Höhe der sichtbaren Zeilen. */
    public static float height() {
        // Distance from the screen bottom to the top of the highest row still visible, including
        // MARGIN_Y, or 0 with no rows.
        return stackHeight;
    }

    /** Chat-Schub (lerp 0..1) – 1, solange die Steuerung aufgeklappt ist. */
    public static float chatShift() {
        // Eased towards 1 while the list is expanded with no screen open and towards 0 otherwise,
        // snapping to the end value within 0.004.
        return chatShift;
    }

    private static void addRow(List<Row> rows, String label, String... icons) {
        // The id joins label and icons, e.g. "Springen|space", so the same label with different
        // icons gives separate rows; two identical ids share one Anim and are drawn once, at the
        // higher slot.
        rows.add(new Row(label + "|" + String.join(",", icons), icons, label));
    }

    /** Merkt die Scrollrichtung für das Mausrad-Icon. */
    public static void notifyScroll(double yOffset) {
        // An offset of exactly zero changes nothing.
        if (yOffset > 0) scrollUpT = HOLD;
        else if (yOffset < 0) scrollDownT = HOLD;
    }

    private ControlsHud() {}

    /** Zeichnet die Steuerungszeilen passend zur aktuellen Rolle. */
    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        // In the lobby the role comes from the lobby's Sucher mode rather than from the game
        // roles.
        boolean lobby = mc.player != null && Lobby.is(mc.player);
        boolean lobbySucher = lobby && Lobby.isSucherMode(mc.player);
        // Lobby: im Sucher-Modus als Sucher, sonst als Verstecker.
        boolean verstecker = mc.player != null
                && (Verstecker.isRenderedAsVerstecker(mc.player) || (lobby && !lobbySucher));
        // Sucher is only considered when the player is not a Verstecker, so both flags are never
        // true together.
        boolean sucher = !verstecker && mc.player != null
                && (Sucher.is(mc.player) || lobbySucher);
        // Nur mit Rolle zeigen — außer im Todes-Modus.
        if (!verstecker && !sucher && !DeathClient.active) {
            // Clearing the animations makes every row slide in fresh once a role returns.
            anims.clear();
            stackHeight = 0;
            chatShift = 0;
            return;
        }
        // An open screen hides every row, including "Steuerung", which then fades out.
        boolean screenOpen = mc.gui.screen() != null;

        ensureInit(mc);
        long now = System.nanoTime();
        // The step is clamped to 0.1 s so a stall cannot make timers or fades jump; lerp then
        // gives frame-rate-independent easing at a rate of 12 per second, e.g. dt 0.0167 gives
        // about 0.18 and dt 0.1 gives about 0.70.
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        float lerp = 1f - (float) Math.exp(-dt * 12f);

        Font font = mc.font;
        int screenH = g.guiHeight();
        // The native window handle lets key and button state be polled directly through GLFW.
        long window = mc.getWindow().handle();

        // Rohe Cursor-Deltas für die Maus-Icons.
        double rawX = mc.mouseHandler.xpos(), rawY = mc.mouseHandler.ypos();
        // A move needs more than one pixel per frame on an axis, and each axis lights only the
        // direction it moved in.
        if (rawInit) {
            double dx = rawX - lastRawX, dy = rawY - lastRawY;
            if (dx > 1.0) moveRightT = HOLD;
            else if (dx < -1.0) moveLeftT = HOLD;
            if (dy > 1.0) moveDownT = HOLD;
            else if (dy < -1.0) moveUpT = HOLD;
        }
        lastRawX = rawX;
        lastRawY = rawY;
        rawInit = true;
        // Timers are reduced after being set, so HOLD of 0.15 s lasts about nine frames at 60 fps.
        scrollUpT -= dt;
        scrollDownT -= dt;
        moveUpT -= dt;
        moveDownT -= dt;
        moveLeftT -= dt;
        moveRightT -= dt;

        // Zeilen: Werkzeug-/Modus-Gruppe und Bewegung, nur bei aufgeklappter Steuerung.
        boolean watch = Paint.watchMode;
        List<Row> rows = new ArrayList<>();
        // Top group: watch tools, paint tools or mode keys, followed by movement; each non-empty
        // group ends with a gap marker.
        if (visible && !screenOpen) {
            if (watch) addGroup(rows, buildWatchItems());
            else if (Paint.mode) addGroup(rows, buildItems(sucher));
            else addGroup(rows, buildModes(sucher));
            addGroup(rows, buildMovement(sucher));
        }
        // This row and the scoreboard row sit directly above "Steuerung" with no gap between them.
        if (visible && !screenOpen)
            addRow(rows, watch ? "Zuschauen beenden" : "Alles deaktivieren", "x");
        // Scoreboard nur außerhalb von Phase 0.
        if (visible && !screenOpen && GameHud.phase != 0) addRow(rows, "Scoreboard", "l");
        // „Steuerung" bleibt sichtbar, solange kein Screen offen ist; zuunterst.
        if (!screenOpen) rows.add(new Row("h|Steuerung", new String[] {"h"}, "Steuerung"));

        // Layout: von unten nach oben, Gruppen durch GROUP_GAP getrennt.
        float y = screenH - MARGIN_Y;
        // Holds the target top y of each row id for this frame; ids missing from it fade out
        // below.
        Map<String, Float> targets = new HashMap<>();
        // Walking backwards puts the last row at the bottom. With a screen height of 240,
        // "Steuerung" gets 216, "Scoreboard" 200 and the x row 184; the gap marker above them
        // subtracts 6, so the last movement row gets 162.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Row r = rows.get(i);
            if (r == null) {
                y -= GROUP_GAP;
            } else {
                y -= ROW_H;
                targets.put(r.id, y);
            }
        }

        for (Row r : rows) {
            if (r == null) continue;
            // Reusing the entry for an existing id lets a row glide to its new slot instead of
            // reappearing.
            Anim a = anims.computeIfAbsent(r.id, k -> new Anim());
            a.row = r;
            float ty = targets.get(r.id);
            // A new row starts 8 pixels below its slot and fully transparent, then rises while
            // fading in.
            if (a.fresh) {
                a.y = ty + 8;
                a.alpha = 0;
                a.fresh = false;
            }
            // Each frame closes the fraction lerp of the remaining distance, so the row approaches
            // its target without overshooting.
            a.y += (ty - a.y) * lerp;
            a.alpha += (1f - a.alpha) * lerp;
        }
        // Rows no longer listed keep their last y and lose 7 alpha per second, about 0.14 s from
        // full to removal; if they return first, they glide on from their current state.
        Iterator<Map.Entry<String, Anim>> it = anims.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (!targets.containsKey(e.getKey())) {
                e.getValue().alpha -= dt * 7f;
                if (e.getValue().alpha <= 0.03f) it.remove();
            }
        }
        float shiftTarget = (visible && !screenOpen) ? 1f : 0f;
        chatShift += (shiftTarget - chatShift) * lerp;
        // Without the snap, the exponential ease would never reach exactly 0 or 1.
        if (Math.abs(shiftTarget - chatShift) < 0.004f) chatShift = shiftTarget;

        float top = screenH;
        // Fading rows count too, so the height shrinks only as they disappear; e.g. a top of 184
        // on a 240-high screen gives 56.
        for (Anim a : anims.values()) if (a.row != null && a.alpha > 0.03f) top = Math.min(top, a.y);
        stackHeight = top >= screenH ? 0 : (screenH - top);

        // Zeichnen
        for (Anim a : anims.values()) {
            // Uses the same 0.03 cut-off as removal, so nothing nearly invisible is drawn.
            if (a.row == null || a.alpha <= 0.03f) continue;
            // Kombi-Icons (≥2) leuchten nur, wenn ALLE Tasten der Kombi gehalten werden.
            boolean combo = a.row.icons().length > 1;
            // In a combo such as shift plus r, holding only r lights neither icon; a single icon
            // is always allowed to light.
            boolean allActive = true;
            if (combo) for (String ic : a.row.icons()) allActive &= iconActive(window, ic);
            final boolean allowPressed = !combo || allActive;
            int ry = Math.round(a.y);
            int x = X0;
            // Each icon advances x by its scaled width plus ICON_GAP; an icon without a texture
            // returns 0 but still adds the gap.
            for (String icon : a.row.icons()) x += drawIcon(g, window, icon, x, ry, a.alpha, allowPressed) + ICON_GAP;
            // Takes back the gap after the last icon and adds LABEL_GAP before the text.
            int tx = (x - ICON_GAP) + LABEL_GAP;
            // Centres 8-pixel-high text in the 16-pixel row, giving an offset of 4.
            g.text(font, a.row.label, tx, ry + (ROW_H - 8) / 2, withAlpha(LABEL_COLOR, a.alpha), true);
        }
    }

    /** Ob ein Icon gerade aktiv ist (Taste gedrückt bzw. Maus kürzlich bewegt/gescrollt). */
    private static boolean iconActive(long window, String id) {
        // Mouse-motion and wheel icons are judged by their hold timers, and every other name by
        // the live key or button state.
        return switch (id) {
            case "mousewheelscroll" -> scrollUpT > 0 || scrollDownT > 0;
            case "mouse_movment_around" ->
                moveUpT > 0 || moveDownT > 0 || moveLeftT > 0 || moveRightT > 0;
            case "mouse_movment_up_and_down" -> moveUpT > 0 || moveDownT > 0;
            default -> pressed(window, id);
        };
    }

    /**
     * Returns the drawn width in GUI pixels, or 0 when no base texture is known. A 20 by 20 image,
     * for example, is drawn at 14 by 14 and shifted down by 1 to centre it in the row.
     */
    private static int drawIcon(
            GuiGraphicsExtractor g,
            long window,
            String id,
            int x,
            int ry,
            float alpha,
            boolean allowPressed) {
        int[] size = texSize.get(id);
        if (size == null) return 0;
        int dw = Math.round(size[0] * ICON_SCALE);
        int dh = Math.round(size[1] * ICON_SCALE);
        int y = ry + (ROW_H - dh) / 2;

        // Animierte Icons = Stapel von Layer-Texturen: Basis immer,
        // _pressed-Layer nur solange die Taste/Bewegung aktiv ist.
        List<String> layers = new ArrayList<>(4);
        switch (id) {
            case "wasd" -> {
                // The "wasd" texture only supplies the size; the drawn layers are the four per-key
                // images, each switching to its pressed variant independently.
                String[] l = { "w", "a", "s", "d" };
                int[] k = { GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D };
                for (int i = 0; i < 4; i++) {
                    boolean down = allowPressed && (GLFW.glfwGetKey(window, k[i]) == GLFW.GLFW_PRESS);
                    layers.add("wasd_" + l[i] + (down ? "_pressed" : ""));
                }
            }
            case "mousewheelscroll" -> {
                layers.add("mousewheelscroll");
                if (allowPressed && scrollUpT > 0) layers.add("mousewheelscroll_up_pressed");
                if (allowPressed && scrollDownT > 0) layers.add("mousewheelscroll_down_pressed");
            }
            case "mouse_movment_around" -> {
                layers.add("mouse_movment_around");
                if (allowPressed && moveUpT > 0) layers.add("mouse_movment_around_up_pressed");
                if (allowPressed && moveDownT > 0) layers.add("mouse_movment_around_down_pressed");
                if (allowPressed && moveLeftT > 0) layers.add("mouse_movment_around_left_pressed");
                if (allowPressed && moveRightT > 0) layers.add("mouse_movment_around_right_pressed");
            }
            case "mouse_movment_up_and_down" -> {
                layers.add("mouse_movment_up_and_down");
                if (allowPressed && moveUpT > 0) layers.add("mouse_movment_up_and_down_up_pressed");
                if (allowPressed && moveDownT > 0) layers.add("mouse_movment_up_and_down_down_pressed");
            }
            // The pressed image is used only if highlighting is allowed, the key is down and a
            // pressed texture exists; "hash" never counts as pressed, so it always shows its base
            // image.
            default -> layers.add(allowPressed && (pressed(window, id) && texId.containsKey(id + "_pressed"))
                    ? id + "_pressed"
                    : id);
        }
        // Layers are drawn in list order, later ones on top, and each full texture is stretched to
        // the base icon's scaled size.
        for (String l : layers) {
            Identifier tex = texId.get(l);
            int[] layerSize = texSize.get(l);
            if (tex == null || layerSize == null) continue;
            g.blit(
                    RenderPipelines.GUI_TEXTURED,
                    tex,
                    x,
                    y,
                    0,
                    0,
                    dw,
                    dh,
                    layerSize[0],
                    layerSize[1],
                    layerSize[0],
                    layerSize[1],
                    withAlpha(0xFFFFFFFF, alpha));
        }
        return dw;
    }

    /** Hängt eine Gruppe samt Lücke (null) an. */
    private static void addGroup(List<Row> rows, List<Row> group) {
        // Skipping empty groups avoids two gap markers in a row.
        if (group.isEmpty()) return;
        rows.addAll(group);
        // The null entry is the gap marker: render's layout subtracts GROUP_GAP for it, and every
        // other loop skips it.
        rows.add(null);
    }

    private static boolean learned(int area, int point) {
        return TutorialProgress.unlocked(area, point);
    }

    /** Bewegungszeilen je nach Rolle, Malmodus und Snapping. */
    private static List<Row> buildMovement(boolean sucher) {
        boolean paint = Paint.mode;
        // Snapping only changes the movement rows for a non-Sucher.
        boolean snap = !sucher && SnapManager.active();
        List<Row> r = new ArrayList<>();
        // Watch mode returns early; with the drone active, its own controls come from
        // buildWatchItems instead.
        if (Paint.watchMode) {
            // Zuschauen: Kamera/Zoom nur ohne Drohne.
            if (!Freecam.active()) {
                addRow(r, "Kamera", "mouse_movment_around");
                addRow(r, "Zoom", "mousewheelscroll");
            }
            return r;
        }
        // A Sucher outside paint mode gets a fixed list and returns before any snap or paint rules
        // apply.
        if (sucher && !paint) {
            addRow(r, "Kamera", "mouse_movment_around");
            addRow(r, "Laufen", "wasd");
            addRow(r, learned(1,3) ? "Springen / Klettern (halten)" : "Springen", "space");
            addRow(r, "Schießen", "mouseleftclick");
            addRow(r, KenChameleonClient.isSpiderClimbing() ? "Runter" : "Kriechen", "strg");
            return r;
        }
        if (paint) {
            // In paint mode the camera moves only while the mouse button is held, so both rows are
            // combos that light only when button and motion are active together.
            addRow(r, "Kamera", "mouserightclick", "mouse_movment_around");
            addRow(r, "Kamera hoch/runter", "mousewheelclick", "mouse_movment_up_and_down");
        } else {
            addRow(r, PoseWheel.isOpen() ? "Auswählen" : "Kamera", "mouse_movment_around");
        }
        // Pose-Rad offen: Mausrad blättert die Seite statt zu zoomen.
        if (learned(1,1) || PoseWheel.isOpen())
            addRow(r, PoseWheel.isOpen() ? "Nächste Seite" : "Zoom", "mousewheelscroll");
        // With snapping, the walk, jump and crouch keys move the pixel, so they replace the normal
        // walking rows.
        if (snap) {
            addRow(r, "Pixel bewegen", "wasd");
            addRow(r, "Pixel hoch", "space");
            addRow(r, "Pixel runter", "strg");
            if (learned(2,4)) {
                addRow(r, "Drehen +45°", "r");
                addRow(r, "Drehen -45°", "shift", "r");
            }
        } else {
            addRow(r, "Laufen", "wasd");
            // Im Malmodus kein Springen/Sprint.
            if (!paint) {
                addRow(r, learned(1,3) ? "Springen / Klettern (halten)" : "Springen", "space");
                if (learned(1,2)) addRow(r, "Sprint", "shift");
            }
        }
        return r;
    }

    /** Modus-Zeilen (Verstecken/Malen, Testmodus in der Lobby, Snapping, Skills). */
    private static List<Row> buildModes(boolean sucher) {
        List<Row> r = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        boolean lobby = mc.player != null && Lobby.is(mc.player);
        // In the lobby the e key is labelled as practice regardless of role.
        if (learned(2,2)) addRow(r, lobby ? "Malen üben" : (sucher ? "Malen" : "Verstecken"), "e");
        if (lobby) addRow(r, sucher ? "Verstecker testen" : "Sucher testen", "g");
        if (!sucher) {
            if (learned(2,3)) addRow(r, SnapManager.active() ? "Snapping beenden" : "Snapping", "c");
            if (learned(2,1)) addRow(r, "Pose", "f");
            // Clone rows appear only outside the lobby, and deleting is offered only once at least
            // one clone is placed.
            if (!lobby && learned(4,1)) {
                addRow(r, "Klon setzen", "q");
                if (GameHud.clonesPlaced() > 0) addRow(r, "Klon löschen", "shift", "q");
            }
            if (learned(4,0)) addRow(r, "Pfeifen", "p");
            if (!lobby && learned(4,2)) addRow(r, "Foto", "hash");
        }
        return r;
    }

    /** Zeilen zum gehaltenen Malwerkzeug. */
    private static List<Row> buildItems(boolean sucher) {
        // The empty result makes addGroup add nothing, not even a gap.
        if (!Paint.mode) return List.of();
        List<Row> r = new ArrayList<>();
        // Tools without a case add no rows, but the alt row below can still be appended.
        switch (Paint.tool) {
            case BRUSH -> {
                addRow(r, "Malen", "mouseleftclick");
                addRow(r, "Pinselgröße", "shift", "mousewheelscroll");
            }
            case ERASER -> {
                addRow(r, "Radieren", "mouseleftclick");
                addRow(r, "Radierergröße", "shift", "mousewheelscroll");
                addRow(r, "Körperteil radieren", "shift", "mouseleftclick");
            }
            case PIPETTE -> {
                addRow(r, "Farbe picken", "mouseleftclick");
                addRow(r, "Blockpalette picken", "shift", "mouseleftclick");
            }
            case BUCKET -> {
                addRow(r, "Körperteil färben", "mouseleftclick");
                addRow(r, "Body färben", "shift", "mouseleftclick");
            }
            case POSE -> {
                addRow(r, "Pose wählen", "mouse_movment_around");
                addRow(r, "Auswählen", "mouseleftclick");
            }
            case LOCK -> addRow(r, Paint.movementLocked ? "Bewegung freigeben" : "Bewegung sperren", "mouseleftclick");
            case SNAP -> addRow(r, SnapManager.active() ? "Ausrichtung aus" : "Ausrichtung an", "mouseleftclick");
            // The camera label only changes while death mode is active.
            case CAMERA -> addRow(r, DeathClient.active ? (DeathClient.photoMode ? "Foto machen" : "Zurück zum Versteck") : "Foto machen", "mouseleftclick");
            case CLONE -> {
                addRow(r, "Klon setzen", "mouseleftclick");
                addRow(r, "Klon löschen", "shift", "mouseleftclick");
            }
            case WHISTLE -> addRow(r, "Pfeifen", "mouseleftclick");
            case WATCH_MENU -> addRow(r, "Zuschauen öffnen", "mouseleftclick");
            default -> {}
        }
        // Alt-Pipette nur für Verstecker.
        if (!sucher && learned(3,3)) addRow(r, "Pipette halten", "alt");
        return r;
    }

    /** Zeilen zum gehaltenen Werkzeug im Zuschauen-Modus. */
    private static List<Row> buildWatchItems() {
        List<Row> r = new ArrayList<>();
        switch (Paint.tool) {
            // Both rows share the label but differ in icon, so their ids stay distinct and both
            // are shown.
            case WHISTLE -> { addRow(r, "Pfeifen", "mouseleftclick"); addRow(r, "Pfeifen", "p"); }
            case WATCH_VERSTECKER -> { addRow(r, "Nächster Verstecker", "mouseleftclick"); addRow(r, "Vorheriger Verstecker", "shift", "mouseleftclick"); }
            case WATCH_SUCHER -> { addRow(r, "Nächster Sucher", "mouseleftclick"); addRow(r, "Vorheriger Sucher", "shift", "mouseleftclick"); }
            case FREECAM -> {
                addRow(r, Freecam.active() ? "Drone beenden" : "Drone starten", "mouseleftclick");
                if (Freecam.active()) {
                    addRow(r, "Fliegen", "wasd");
                    addRow(r, "Hoch", "space");
                    addRow(r, "Runter", "strg");
                    addRow(r, "Umschauen", "mouse_movment_around");
                }
            }
            case BACK -> addRow(r, "Zurück zum Malen", "mouseleftclick");
            case GLOW -> addRow(r, DeathClient.glowVerstecker ? "Verstecker-Glow aus" : "Verstecker-Glow (rot)", "mouseleftclick");
            default -> {}
        }
        // Always appended, so the watch group is never empty and always ends with a gap.
        addRow(r, "Maus anzeigen/verstecken", "mouserightclick");
        return r;
    }

    /**
     * Modifier icons count either the left or the right key; names without a case return false.
     */
    private static boolean pressed(long window, String icon) {
        return switch (icon) {
            case "wasd" -> (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS)
                    || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS)
                    || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS)
                    || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS);
            case "space" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
            case "strg" ->
                (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS)
                        || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS);
            case "shift" ->
                (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS)
                        || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS);
            case "alt" ->
                (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS)
                        || (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS);
            case "r" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_R) == GLFW.GLFW_PRESS;
            case "x" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_X) == GLFW.GLFW_PRESS;
            case "b" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_B) == GLFW.GLFW_PRESS;
            case "c" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_C) == GLFW.GLFW_PRESS;
            case "e" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_E) == GLFW.GLFW_PRESS;
            case "f" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_F) == GLFW.GLFW_PRESS;
            case "g" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_G) == GLFW.GLFW_PRESS;
            case "h" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_H) == GLFW.GLFW_PRESS;
            case "q" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_Q) == GLFW.GLFW_PRESS;
            case "p" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_P) == GLFW.GLFW_PRESS;
            case "l" -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_L) == GLFW.GLFW_PRESS;
            case "mouseleftclick" ->
                GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            case "mouserightclick" ->
                GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
            case "mousewheelclick" ->
                GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) == GLFW.GLFW_PRESS;
            default -> false; // u.a. hash und Maus-Bewegungs-Icons
        };
    }

    private static int withAlpha(int argb, float f) {
        // Scales the colour's existing alpha by f clamped to 0..1; e.g. 0xFFDADADA at 0.5 gives
        // alpha 127, that is 0x7FDADADA.
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, f)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Loads and registers every icon texture once, and any failure is rethrown as a
     * RuntimeException that names the icon.
     */
    private static void ensureInit(Minecraft mc) {
        if (initialized) return;
        initialized = true;
        // Einfache Tasten-Icons, jeweils mit _pressed-Variante.
        List<String> nameList = new ArrayList<>();
        // Each plain key gets a base and a pressed image; a new key row also needs its name here
        // and a case in pressed to light up.
        for (String s : new String[] {"space", "strg", "shift", "alt", "r", "x", "b", "c", "e",
                          "f", "g", "h", "q", "p", "l", "hash", "mouseleftclick",
                               "mouserightclick", "mousewheelclick"}) {
            nameList.add(s);
            nameList.add(s + "_pressed");
        }
        // Layer für WASD und die Maus-Icons:
        nameList.add("wasd");
        for (String k : new String[] {"w", "a", "s", "d"}) {
            nameList.add("wasd_" + k);
            nameList.add("wasd_" + k + "_pressed");
        }
        nameList.add("mousewheelscroll");
        nameList.add("mousewheelscroll_up_pressed");
        nameList.add("mousewheelscroll_down_pressed");
        nameList.add("mouse_movment_around");
        for (String d : new String[] {"up", "down", "left", "right"}) {
            nameList.add("mouse_movment_around_" + d + "_pressed");
        }
        nameList.add("mouse_movment_up_and_down");
        nameList.add("mouse_movment_up_and_down_up_pressed");
        nameList.add("mouse_movment_up_and_down_down_pressed");
        // The texture path is built from the name, so every listed name needs a matching png under
        // the controls folder.
        for (String name : nameList) {
            try (InputStream is = ControlsHud.class.getResourceAsStream(
                    "/assets/ken-chameleon/textures/gui/controls/" + name + ".png")) {
                NativeImage img = NativeImage.read(is);
                Identifier id = KenChameleon.id("control_" + name);
                // The texture manager registers the image under an id derived from the icon name,
                // and texId later maps the name back to it.
                mc.getTextureManager().register(id,
                        new DynamicTexture(() -> "chameleon_control_" + name, img));
                texId.put(name, id);
                // The size is taken from the loaded image, so changing an icon's pixel size
                // changes its on-screen size through ICON_SCALE.
                texSize.put(name, new int[] {img.getWidth(), img.getHeight()});
            } catch (Exception e) {
                throw new RuntimeException("[Chameleon] Control-Icon fehlt: " + name, e);
            }
        }
    }
}
