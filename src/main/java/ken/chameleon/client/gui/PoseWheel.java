package ken.chameleon.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.model.RoleAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/** Pose wheel: 9 wedges around a center; the center is "None". Poses come from [RoleAnimations]. Cycling pages swaps the icons on the SAME slots. */
public final class PoseWheel {

    /** Selection marker for "pose off" (center / close). */
    public static final String NONE = "__none__";
    /** Pose list (RoleAnimations order, 9 per page). */
    private static final List<String> POSES = new ArrayList<>();
    /** Alias where the PNG name deviates from the pose name. */
    private static final Map<String, String> ICON_ALIAS = Map.of();

    private static final int SECTORS = 9;
    private static int page = 0;
    /**
     * CENTER lies outside the sector range 0..8 and indexes the last highlight slot.
     */
    private static final int CENTER = SECTORS; // Slot fuer "None"
    private static final float SECTOR_DEG = 360f / SECTORS;

    /** Icon center radius as a fraction of the wheel. */
    private static final float ICON_RADIUS_FRAC = 0.323f;
    /** Wedge base tint. */
    private static final int BASE_TINT = 0xA80E1416;
    /** Hover tint per sector. */
    private static final int HOVER_TINT = 0xF038B448;
    /** Center hover tint (red -> hovering "None" looks distinct). */
    private static final int CENTER_HOVER_TINT = 0xF0D03636;
    /** "X" in the center (light gray). */
    private static final int X_TINT = 0xFFE8E8E8;
    /** "X" hovered. */
    private static final int X_HOVER_TINT = 0xFFFFFFFF;

    private static final float APPEAR_TIME = 0.22f;  //Per-Wedge Pop-In
    private static final float STAGGER = 0.035f;
    private static final float CLOSE_TIME = 0.12f;
    private static final float HIGHLIGHT_SPEED = 16f;
    private static final float WHEEL_SIZE = 220f;
    /** Icon box size as a fraction of the wheel. */
    private static final float ICON_FRAC = 0.20f;

    private static final float ICON_GROW = 0.22f;
    private static final float SECTOR_GROW = 0.09f;

    private static boolean open;
    private static float openClock;     //seconds since opening
    private static float fade = 0f;
    private static final float[] highlight = new float[SECTORS + 1]; //last = center
    private static int selected = -1;
    private static double selX, selY;
    private static long lastNanos;

    /** Gap/size for the ◀ ▶ arrows flanking the page title. */
    private static final int ARROW_GAP = 6;
    private static final int ARROW_SIZE = 12;
    /** Left/right arrow textures (controls/arrow_left.png and controls/arrow_right.png). */
    private static Identifier arrowLeftTex, arrowRightTex;
    /** Edge length of the (square) arrow source texture. */
    private static int arrowPx;
    /** Y of the title line set up in render; click hit-testing via [#arrowAt] {@code -1 = left, +1 = right, 0 = none}. */
    private static int labelY;
    private static int leftArrowX;
    private static int rightArrowX;
    private static int hoverArrow;

    private static boolean initialized;
    private static final Identifier[] sectorTex = new Identifier[SECTORS];
    private static final Identifier[] iconTex = new Identifier[SECTORS];
    private static final int[] iconW = new int[SECTORS];
    private static final int[] iconH = new int[SECTORS];
    private static Identifier centerTex;
    private static Identifier xTex;
    private static int sectorPx;
    private static int centerPx;
    private static int xPx;
    /** Per-sector glow textures. */
    private static final Identifier[] glowTex = new Identifier[SECTORS];
    private static Identifier glowCenterTex;
    private static int glowPx;
    private static int glowCenterPx;

    private PoseWheel() {
    }

    public static boolean isOpen() {
        return open;
    }

    /** Number of pages (ceil(poses/9), min. 1). */
    public static int pages() {
        // Ceiling division: 10 poses give 2 pages. An empty list still reports 1 page.
        return Math.max(1, (POSES.size() + SECTORS - 1) / SECTORS);
    }

    /** Current page index. */
    public static int page() {
        return page;
    }

    /** Pose on [sector] of the current page (null on empty slot). */
    private static String poseAt(int sector) {
        int idx = page * SECTORS + sector;
        // Indices past the list end on the last page give null, which marks the slot as empty.
        return (idx >= 0 && idx < POSES.size()) ? POSES.get(idx) : null;
    }

    /** Changes page by one step (down = next); reloads the icons of the slots. */
    public static void scrollPage(double scrollY) {
        int pages = pages();
        if (pages <= 1) {
            return;
        }
        // Positive scroll means the previous page, and floorMod wraps around at both ends. For
        // example, page 0 of 3 scrolled up goes to page 2.
        page = Math.floorMod(page + (scrollY > 0 ? -1 : 1), pages);
        reloadIcons();
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.35f));
    }

    /** Opens, pre-selecting [activePose] (null = off -> center). */
    public static void open(String activePose) {
        ensureInit();
        open = true;
        openClock = 0f;
        selX = selY = 0;
        // Default is the center, so opening and closing without moving yields NONE.
        selected = CENTER; // default: center
        // indexOf returns -1 for null or unknown poses, which leaves the center selected.
        int active = POSES.indexOf(activePose); //automatically switch to the page of the pre-selected pose
        if (active >= 0) {
            // The list index is split into page and slot. For example, index 11 gives page 1, slot
            // 2.
            page = active / SECTORS;
            selected = active % SECTORS;
        }
        reloadIcons();
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_IN, 1.6f, 0.35f));
    }

    public static String currentSelection() {
        if (selected == CENTER) {
            return NONE;
        }
        return selected >= 0 ? poseAt(selected) : null;
    }

    public static String close() {
        open = false;
        // The confirmation click only plays when something is selected. selected is -1 only before
        // the first open.
        if (selected >= 0) {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.5f));
        }
        if (selected == CENTER) {
            return NONE;
        }
        return selected >= 0 ? poseAt(selected) : null;
    }

    /** Mouse deflection -> sector; deflection capped at 40. */
    public static void addMouse(double dx, double dy) {
        selX += dx;
        selY += dy;
        double len = Math.sqrt(selX * selX + selY * selY);
        // Deflection is clamped to a radius of 40, so a reversal of mouse direction takes effect
        // within at most 40 units instead of unwinding accumulated travel.
        if (len > 40.0) {
            selX *= 40.0 / len;
            selY *= 40.0 / len;
            len = 40.0;
        }
        // These zones (4 and 13) are tighter than the cursor zones (6 and 34) because they act on
        // the clamped 0..40 deflection.
        updateSelection(selX, selY, len, 4.0, 13.0);
    }

    /** Selects from the cursor position relative to the wheel center. */
    public static void cursorSelect(double relX, double relY) {
        updateSelection(relX, relY, Math.sqrt(relX * relX + relY * relY), 6.0, 34.0);
    }

    /** Which page arrow the mouse hovers right now ({@code -1}/{@code +1}/0). Also marks the arrow shown in render. */
    public static int arrowAt(double mx, double my) {
        if (!open || pages() <= 1) {
            hoverArrow = 0;
            return 0;
        }
        // The hit row spans 6 above to 14 below the title line, and each arrow gets 3 extra units
        // on its left edge.
        boolean inRow = my >= labelY - 6 && my <= labelY + 14;
        if (inRow && mx >= leftArrowX - 3 && mx <= leftArrowX + ARROW_SIZE) {
            hoverArrow = -1;
        } else if (inRow && mx >= rightArrowX - 3 && mx <= rightArrowX + ARROW_SIZE) {
            hoverArrow = 1;
        } else {
            hoverArrow = 0;
        }
        return hoverArrow;
    }

    /** Turns one page via the page arrow under the mouse; {@code true} when there was one. */
    public static boolean clickArrow(double mx, double my) {
        int arrow = arrowAt(mx, my);
        if (arrow == 0) {
            return false;
        }
        // left arrow = previous page, right arrow = next page
        scrollPage(arrow < 0 ? 1 : -1);
        return true;
    }

    private static void updateSelection(double relX, double relY, double len, double deadZone, double centerZone) {
        // Inside the dead zone the previous selection is kept, so small jitter near the center
        // never clears or changes it.
        if (len < deadZone) {
            return;
        }
        int newSel;
        if (len < centerZone) {
            newSel = CENTER;
        } else {
            // atan2(x, -y) measures clockwise from straight up in screen space, where y grows
            // downward. It returns -180..180, so negative values are shifted into 0..360.
            double deg = Math.toDegrees(Math.atan2(relX, -relY));
            if (deg < 0) {
                deg += 360;
            }
            // Rounding to the nearest sector puts sector 0 centered straight up, covering -20° to
            // +20°. Angles of 340° or more round to 9, and the modulo folds that back to 0 so it
            // never collides with CENTER.
            newSel = (int) Math.round(deg / SECTOR_DEG) % SECTORS;
        }
        if (newSel != selected) {
            selected = newSel;
            // rising pitch clockwise (clockwise order), "None" slightly lower
            float pitch = (newSel == CENTER) ? 1.2f : 1.7f + 0.04f * newSel;
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.3f));
        }
    }

    public static void render(GuiGraphicsExtractor g) {
        // lastNanos is reset while hidden so the next opening starts from the assumed first-frame
        // delta.
        if (!initialized || (!open && fade <= 0.001f)) {
            lastNanos = 0L;
            return;
        }

        long now = System.nanoTime();
        // The first frame after a reset assumes 16 ms. Longer gaps are capped at 0.1 s so stalls
        // do not skip the pop-in.
        float dt = lastNanos == 0L ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        if (open) {
            openClock += dt;
            // Fading in takes 0.06 s, which is faster than the CLOSE_TIME fade-out.
            fade = Math.min(1f, fade + dt / 0.06f);
        } else {
            fade = Math.max(0f, fade - dt / CLOSE_TIME);
        }
        // Frame-rate independent exponential smoothing. At dt 0.016 this moves about 23% of the
        // remaining distance per frame.
        float lerp = 1f - (float) Math.exp(-dt * HIGHLIGHT_SPEED);
        for (int i = 0; i <= SECTORS; i++) {
            highlight[i] += ((selected == i ? 1f : 0f) - highlight[i]) * lerp;
        }
        // Once the fade-out completes, highlights still settle but nothing is drawn.
        if (fade <= 0.001f) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        float cx = mc.getWindow().getGuiScaledWidth() / 2f;
        float cy = mc.getWindow().getGuiScaledHeight() / 2f;

        // Center button ("None", highlight[CENTER])
        float hc = highlight[CENTER];
        float pc = appear(0f);
        if (pc > 0f) {
            float scale = pc * (1f + 0.10f * hc);
            // The center is sized relative to the sector texture. For example, a center PNG half
            // the sector's width gives 110 at full scale.
            int size = Math.round(WHEEL_SIZE * centerPx / sectorPx * scale);
            // min(1, pc) keeps the overshoot from exceeding the base alpha.
            int tint = withAlphaScaled(blendTint(BASE_TINT, CENTER_HOVER_TINT, hc), fade * Math.min(1f, pc));
            blitCentered(g, centerTex, cx, cy, size, centerPx, tint);
            // Glow on the hovered center
            if (hc > 0.01f) {
                int gs = Math.round(WHEEL_SIZE * glowCenterPx / sectorPx * scale);
                blitCentered(g, glowCenterTex, cx, cy, gs, glowCenterPx,
                        withAlphaScaled(0xFFFFFFFF, fade * Math.min(1f, pc) * hc));
            }
            // X on top
            int xs = Math.round(size * 0.60f);
            int xt = withAlphaScaled(blendTint(X_TINT, X_HOVER_TINT, hc), fade * Math.min(1f, pc));
            blitCentered(g, xTex, cx, cy, xs, xPx, xt);
        }

        // Page arrows ◀ ▶ + count flanking the title (click/hover = turn page)
        if (pages() > 1) {
            Font font = mc.font;
            String label = "Posen [" + (page + 1) + "/" + pages() + "]";
            int a = Math.round(fade * 255f);
            if (a > 8) {
                int ly = Math.round(cy - WHEEL_SIZE / 2f - 14f);
                int lw = font.width(label);
                int lx = Math.round(cx - lw / 2f);
                // Store hit-testing coordinates (arrowAt)
                labelY = ly;
                leftArrowX = lx - ARROW_GAP - ARROW_SIZE;
                rightArrowX = lx + lw + ARROW_GAP;
                g.text(font, label, lx, ly, (a << 24) | 0xFFFFFF, true);
                // Offsets the title by 4 and then subtracts half the arrow size, so the arrow sits
                // vertically on the title line.
                int arrowY = ly + 4 - ARROW_SIZE / 2; // center on title text
                g.blit(RenderPipelines.GUI_TEXTURED, arrowLeftTex, leftArrowX, arrowY, 0, 0,
                        ARROW_SIZE, ARROW_SIZE, arrowPx, arrowPx, arrowPx, arrowPx,
                        withAlphaScaled(hoverArrow == -1 ? 0xFFD12B2D : 0xFFFFFFFF, fade));
                g.blit(RenderPipelines.GUI_TEXTURED, arrowRightTex, rightArrowX, arrowY, 0, 0,
                        ARROW_SIZE, ARROW_SIZE, arrowPx, arrowPx, arrowPx, arrowPx,
                        withAlphaScaled(hoverArrow == 1 ? 0xFFD12B2D : 0xFFFFFFFF, fade));
            }
        }

        for (int i = 0; i < SECTORS; i++) {
            // Each wedge starts later by STAGGER. Wedge 8 starts at 0.33 s and finishes its pop at
            // 0.55 s.
            float p = appear(0.05f + i * STAGGER);
            if (p <= 0f) {
                continue;
            }
            float h = highlight[i];
            // Alpha reaches full at half of the pop, before the scale settles.
            float alpha = fade * Math.min(1f, p * 2f);

            // Tinted wedge (hover tint = highlight)
            int size = Math.round(WHEEL_SIZE * p * (1f + SECTOR_GROW * h));
            int tint = withAlphaScaled(blendTint(BASE_TINT, HOVER_TINT, h), alpha);
            blitCentered(g, sectorTex[i], cx, cy, size, sectorPx, tint);
            // Inner glow on the selected wedge
            if (h > 0.01f) {
                int gs = Math.round(WHEEL_SIZE * glowPx / sectorPx * p * (1f + SECTOR_GROW * h));
                blitCentered(g, glowTex[i], cx, cy, gs, glowPx, withAlphaScaled(0xFFFFFFFF, alpha * h));
            }

            // iconW encodes the slot state: 0 means empty, -1 means text fallback, and a positive
            // value is the icon width in pixels.
            if (iconW[i] == 0) {
                continue; // empty slot -> wedge only
            }
            double angRad = Math.toRadians(i * SECTOR_DEG);

            // icon or text fallback (iconW < 0 = pose name as label)
            if (iconW[i] < 0) {
                String name = poseAt(i);
                // Uses the same radius as the icon center, so labels sit where icons would.
                float rt = WHEEL_SIZE * ICON_RADIUS_FRAC * p * (1f + SECTOR_GROW * h);
                float tx = cx + (float) Math.sin(angRad) * rt;
                float ty = cy - (float) Math.cos(angRad) * rt;
                Font f = Minecraft.getInstance().font;
                g.text(f, name, Math.round(tx - f.width(name) / 2f), Math.round(ty - 4f),
                        withAlphaScaled(0xFFFFFFFF, alpha), true);
                continue;
            }
            // Icon at the wedge center
            float rMid = WHEEL_SIZE * ICON_RADIUS_FRAC * p * (1f + SECTOR_GROW * h);
            float ix = cx + (float) Math.sin(angRad) * rMid;
            float iy = cy - (float) Math.cos(angRad) * rMid;
            float box = WHEEL_SIZE * ICON_FRAC * p * (1f + ICON_GROW * h);
            int dw, dh;
            // Fits the icon into a square box while keeping its aspect ratio. For example, a 64×32
            // icon in a 44 box is drawn at 44×22.
            if (iconW[i] >= iconH[i]) {
                dw = Math.round(box);
                dh = Math.round(box * iconH[i] / iconW[i]);
            } else {
                dh = Math.round(box);
                dw = Math.round(box * iconW[i] / iconH[i]);
            }
            int iconTint = withAlphaScaled(0xFFFFFFFF, alpha);
            g.blit(RenderPipelines.GUI_TEXTURED, iconTex[i],
                    Math.round(ix - dw / 2f), Math.round(iy - dh / 2f),
                    0, 0, dw, dh, iconW[i], iconH[i], iconW[i], iconH[i], iconTint);
        }
    }

    /**
     * Back-out easing: it overshoots above 1 before settling. For example, t = 0.5 gives about
     * 1.088. Callers clamp with min(1, p) wherever the value is used as alpha.
     */
    private static float appear(float delay) {
        float t = (openClock - delay) / APPEAR_TIME;
        if (t <= 0f) {
            return 0f;
        }
        if (t >= 1f) {
            return 1f;
        }
        float c1 = 1.70158f, c3 = c1 + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u; // overshoot-pop
    }

    private static void blitCentered(GuiGraphicsExtractor g, Identifier tex, float cx, float cy, int size, int texSize, int tint) {
        g.blit(RenderPipelines.GUI_TEXTURED, tex,
                Math.round(cx - size / 2f), Math.round(cy - size / 2f),
                0, 0, size, size, texSize, texSize, texSize, texSize, tint);
    }

    private static int blendTint(int fromArgb, int toArgb, float f) {
        // The unsigned shift keeps alpha in 0..255 for tints with the top bit set, such as 0xA8….
        int fa = fromArgb >>> 24, fr = (fromArgb >> 16) & 0xFF, fgc = (fromArgb >> 8) & 0xFF, fb = fromArgb & 0xFF;
        int ta = toArgb >>> 24, tr = (toArgb >> 16) & 0xFF, tgc = (toArgb >> 8) & 0xFF, tb = toArgb & 0xFF;
        return (Math.round(fa + (ta - fa) * f) << 24)
                | (Math.round(fr + (tr - fr) * f) << 16)
                | (Math.round(fgc + (tgc - fgc) * f) << 8)
                | Math.round(fb + (tb - fb) * f);
    }

    private static int withAlphaScaled(int argb, float f) {
        // The factor is clamped to 0..1, so overshoot or negative fade cannot push alpha outside
        // 0..255.
        int a = Math.round((argb >>> 24) * Math.max(0f, Math.min(1f, f)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    private static void ensureInit() {
        if (initialized) {
            return;
        }
        initialized = true;
        POSES.clear();
        POSES.addAll(RoleAnimations.VERSTECKER.poseNames());
        for (int i = 0; i < SECTORS; i++) {
            sectorTex[i] = KenChameleon.id("wheel_sector_" + i);
            // Only the last sector's width is kept, so every sector PNG must be square and the
            // same size. The glow loop below has the same rule for glowPx.
            sectorPx = loadTexture("wheel/sector_" + i, sectorTex[i])[0];
            iconTex[i] = KenChameleon.id("wheel_icon_" + i);
        }
        reloadIcons();
        arrowLeftTex = KenChameleon.id("wheel_arrow_left");
        arrowPx = loadTexture("controls/arrow_left", arrowLeftTex)[0];
        arrowRightTex = KenChameleon.id("wheel_arrow_right");
        // The right arrow is drawn with arrowPx from the left arrow, so both PNGs must share one
        // size.
        loadTexture("controls/arrow_right", arrowRightTex);
        centerTex = KenChameleon.id("wheel_center");
        centerPx = loadTexture("wheel/center", centerTex)[0];
        xTex = KenChameleon.id("wheel_x");
        xPx = loadTexture("wheel/x", xTex)[0];
        for (int i = 0; i < SECTORS; i++) {
            glowTex[i] = KenChameleon.id("wheel_glow_" + i);
            glowPx = loadTexture("wheel/glow_" + i, glowTex[i])[0];
        }
        glowCenterTex = KenChameleon.id("wheel_glow_center");
        glowCenterPx = loadTexture("wheel/glow_center", glowCenterTex)[0];
    }

    private static String iconName(String pose) {
        return ICON_ALIAS.getOrDefault(pose, pose); // pose -> icon PNG name
    }

    /** Loads the icon textures of the current page slots (empty = 0/0, text = -1/-1). */
    private static void reloadIcons() {
        for (int i = 0; i < SECTORS; i++) {
            String pose = poseAt(i);
            if (pose == null) { // empty slot
                iconW[i] = 0;
                iconH[i] = 0;
                continue;
            }
            // No PNG -> flag slot as a text-fallback (display name)
            String icon = iconName(pose);
            // The existence check comes first because loadTexture throws on a missing PNG. A pose
            // without an icon falls back to a text label instead.
            if (PoseWheel.class.getResource("/assets/ken-chameleon/textures/gui/pose/" + icon + ".png") == null) {
                iconW[i] = -1; // text fallback
                iconH[i] = -1;
                continue;
            }
            // Every page reuses the slot's identifier, so this registration replaces the texture
            // of the previous page.
            int[] size = loadTexture("pose/" + icon, iconTex[i]);
            iconW[i] = size[0];
            iconH[i] = size[1];
        }
    }

    /** Loads a GUI texture -> [w, h]. */
    private static int[] loadTexture(String name, Identifier id) {
        try (InputStream is = PoseWheel.class.getResourceAsStream(
                "/assets/ken-chameleon/textures/gui/" + name + ".png")) {
            NativeImage img = NativeImage.read(is);
            Minecraft.getInstance().getTextureManager().register(id,
                    new DynamicTexture(() -> "chameleon_" + name, img));
            return new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            // Any read or registration failure becomes an unchecked error that names the texture.
            throw new RuntimeException("[Chameleon] Wheel-Textur fehlt: " + name, e);
        }
    }
}
