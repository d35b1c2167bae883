/*
 * Keeps an editable copy of a player skin as static state and applies paint tools to it.
 * ensureInit loads a base skin into an untouched original and a working copy, registers the
 * working copy and a 16x enlarged grid image as dynamic textures, and maps each texel to a
 * body-part group. Each tick, tickHover casts the mouse ray against the model faces collected
 * between beginCapture and endCapture, snaps the hit to a cell and redraws the hover outline.
 * applyTool then writes the tool's effect into the working image and a parallel array of chosen
 * colours. When the pipette misses the model, colours are sampled from blocks, block displays and
 * paintings instead.
 */
package ken.chameleon.client.paint;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.KenChameleon;
import ken.chameleon.client.TutorialClient;
import ken.chameleon.client.TutorialProgress;
import ken.chameleon.client.gui.PaintUi;
import ken.chameleon.client.model.GeoModel;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.Sucher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class Paint {

    /**
     * Identifier under which ensureInit registers the working skin image; GRID_TEXTURE below holds
     * the 16x enlarged grid image built from it.
     */
    public static final Identifier TEXTURE = KenChameleon.id("textures/entity/verstecker_paint");
    public static final Identifier GRID_TEXTURE = KenChameleon.id("textures/entity/verstecker_paint_grid");
    /**
     * Factor darken applies to each colour channel of cell borders in the grid image, e.g. a
     * channel of 200 becomes (int)(200 * 0.78) = 156.
     */
    private static final float GRID_DARKEN = 0.78F;

    private Paint() {}


    /**
     * applyTool acts only on BRUSH, ERASER, PIPETTE and BUCKET; every other value, including the
     * initial NONE, falls into its empty default branch.
     */
    public enum Tool { BRUSH, ERASER, PIPETTE, BUCKET, POSE, LOCK, SNAP, CAMERA, CLONE, WHISTLE, WATCH_MENU, WATCH_VERSTECKER, WATCH_SUCHER, FREECAM, BACK, GLOW, NONE }

    /**
     * Toolbar order for players who are neither in the lobby nor Sucher; activeOrder also falls
     * back to it when there is no player.
     */
    public static final Tool[] TOOL_ORDER = {Tool.BRUSH, Tool.ERASER, Tool.PIPETTE, Tool.BUCKET, Tool.POSE, Tool.LOCK, Tool.SNAP, Tool.WHISTLE, Tool.CAMERA, Tool.CLONE, Tool.WATCH_MENU};

    /**
     * Used both for Sucher players in a match and for lobby players in Sucher mode.
     */
    public static final Tool[] SUCHER_ORDER = {Tool.BRUSH, Tool.ERASER, Tool.BUCKET};

    public static final Tool[] LOBBY_ORDER = {Tool.BRUSH, Tool.ERASER, Tool.PIPETTE, Tool.BUCKET, Tool.POSE, Tool.SNAP, Tool.WHISTLE};

    /**
     * Chosen while watchMode is set and DeathClient is not active; DEATH_ORDER replaces it when
     * DeathClient.active is true.
     */
    public static final Tool[] WATCH_ORDER = {Tool.WATCH_VERSTECKER, Tool.WATCH_SUCHER, Tool.FREECAM, Tool.GLOW, Tool.WHISTLE, Tool.BACK};

    public static final Tool[] DEATH_ORDER = {Tool.WATCH_VERSTECKER, Tool.WATCH_SUCHER, Tool.FREECAM, Tool.GLOW, Tool.CAMERA};

    /**
     * Checked first in activeOrder, so it overrides the tutorial, lobby and role orders.
     */
    public static boolean watchMode;

    /**
     * Cached tutorial toolbar, rebuilt only when area * 100 + points changes; area 2 with 5 points
     * gives key 205.
     */
    private static Tool[] tutorialCache;
    private static int tutorialCacheKey = Integer.MIN_VALUE;

    /**
     * Builds the tutorial toolbar from TutorialProgress unlocks, with POSE always present and the
     * bucket placed before the eraser; the list holds at most the 7 tools tested here, matching
     * its initial capacity.
     */
    private static Tool[] tutorialOrder() {
        int key = TutorialClient.area * 100 + TutorialClient.points;
        if (tutorialCache != null && key == tutorialCacheKey) return tutorialCache;
        List<Tool> list = new ArrayList<>(7);
        if (TutorialProgress.unlocked(3, 0)) list.add(Tool.BRUSH);
        if (TutorialProgress.unlocked(3, 1)) list.add(Tool.BUCKET);
        if (TutorialProgress.unlocked(3, 2)) list.add(Tool.ERASER);
        if (TutorialProgress.unlocked(3, 3)) list.add(Tool.PIPETTE);
        list.add(Tool.POSE);
        if (TutorialProgress.unlocked(2, 2)) list.add(Tool.SNAP);
        if (TutorialProgress.unlocked(2, 5)) list.add(Tool.LOCK);
        tutorialCacheKey = key;
        tutorialCache = list.toArray(new Tool[0]);
        return tutorialCache;
    }

    /**
     * Picks the toolbar for the current situation in a fixed precedence: watch or death mode, then
     * the tutorial up to area 3, then lobby role, then match role.
     */
    public static Tool[] activeOrder() {
        if (watchMode) return ken.chameleon.client.DeathClient.active ? DEATH_ORDER : WATCH_ORDER;
        if (TutorialClient.active() && TutorialClient.area <= 3) return tutorialOrder();
        Minecraft mc = Minecraft.getInstance();
        // Without a player the role checks below cannot run, so the full toolbar is returned.
        if (mc.player == null) return TOOL_ORDER;
        if (Lobby.is(mc.player)) return Lobby.isSucherMode(mc.player) ? SUCHER_ORDER : LOBBY_ORDER;
        return Sucher.is(mc.player) ? SUCHER_ORDER : TOOL_ORDER;
    }


    /**
     * Both indices are reset to -1 whenever ensureInit reloads the skin.
     */
    public static int toolIndex = -1;
    public static int displayIndex = -1;
    /**
     * Each row names the model parts whose UV rectangles form one fill group; the row index is the
     * group number stored in ownerGroup. Part names missing from the model's uvRects add no
     * rectangles.
     */
    private static final String[][] GROUPS = {
            {"Head"},
            {"Upper Body", "Lower Body"},
            {"Left Arm", "Left Arm Bend"},
            {"Right Arm", "Right Arm Bend"},
            {"Left Leg", "Left Leg Bend"},
            {"Right Leg", "Right Leg Bend", "Right Leg Bend Back"}
    };

    public static boolean mode;
    public static Tool tool = Tool.NONE;
    /**
     * ARGB paint colour; put stores it unshaded in painted and writes shade(color) to the working
     * image.
     */
    public static int color = 0xFFB02E26;
    /**
     * Set by tickHover to a sampled colour only while the pipette aims off the model at something
     * sampleable, otherwise 0; applyTool uses it when hoverX is negative.
     */
    public static int blockHoverColor;
    /**
     * Exact texel colour from the last block, display or painting sample, made opaque; 0 when
     * nothing was sampled this tick.
     */
    public static int blockTexelColor;
    /**
     * Four world-space corners (x, y, z each, 12 values) of the outline around the sampled texel
     * or face, or null when nothing was sampled.
     */
    public static double[] blockTexelQuad;
    public static final boolean gridVisible = true;
    public static boolean movementLocked;
    /**
     * Brush and eraser sizes count cells, not texels, and adjustToolSize keeps them in 1..8; size
     * 3 at cellSize 2 covers 6x6 texels.
     */
    public static int brushSize = 1;
    public static int eraserSize = 1;
    public static boolean allowGrab;

    /**
     * 16x16 image with a 2-pixel white border and transparent inside, built in ensureInit.
     */
    public static final Identifier TEXEL_OUTLINE = KenChameleon.id("textures/entity/texel_outline");
    /**
     * 64x64 image with a 1-pixel white border and transparent inside, built in ensureInit.
     */
    public static final Identifier FACE_OUTLINE = KenChameleon.id("textures/entity/face_outline");

    /**
     * Texels per editing cell along each axis: ensureInit sets 1 for Sucher and 2 otherwise, and
     * toggleCellSize flips it. Hover positions and grid borders are snapped to multiples of it.
     */
    private static int cellSize = 2;

    /**
     * Incremented on each reload and each change to the working image except restorePainted, so
     * callers can compare revision() values to notice edits.
     */
    private static int revision;

    /**
     * Unmodified base skin read from the mod's resources; the eraser and restorePainted compare
     * against or copy from it.
     */
    private static NativeImage original;
    /**
     * Current skin shown through TEXTURE.
     */
    private static NativeImage working;
    /**
     * Grid image shown through GRID_TEXTURE, 16 pixels per skin texel on each axis.
     */
    private static NativeImage display;

    private static DynamicTexture texture;
    private static DynamicTexture displayTexture;
    private static boolean initialized;

    public static int cellSize() { return cellSize; }
    /**
     * Top-left texel of the hovered cell, or -1 when the cursor ray misses the captured faces.
     */
    private static int hoverX = -1, hoverY = -1;
    /**
     * Hover rectangle in texels that the brush or eraser will cover and that rebuildCell outlines
     * in white; a width of 0 means no rectangle.
     */
    private static int hrX, hrY, hrW, hrH;
    /**
     * Copied from the Shift state each tick; when true the block pipette samples and outlines a
     * whole face instead of one texel.
     */
    public static boolean blockFaceMode;
    /**
     * Indexed [x][y]; holds the GROUPS row that owns the texel, or -1 for texels outside every
     * group.
     */
    private static int[][] ownerGroup;
    /**
     * Row-major (y * width + x) array of the unshaded colours the player applied; 0 means the
     * texel shows the original, and brightness changes are recomputed from these values.
     */
    private static int[] painted;
    /**
     * Brightness step between -BRIGHTNESS_MAX and BRIGHTNESS_MAX, used as an exponent by shade.
     */
    public static int brightness;
    public static final int BRIGHTNESS_MAX = 10;
    // Captured model faces: 4 vertices of (x, y, z, u, v) each, relative to the camera
    private static final List<float[]> faces = new ArrayList<>();
    /**
     * Only toggled and reported here; addFace itself stores faces without checking it.
     */
    private static boolean capturing;
    /**
     * Whether the loaded base skin is the Sucher one; when the player's role no longer matches,
     * ensureInit reloads everything.
     */
    private static boolean sucherContext;
    /**
     * One list per GROUPS row of {x, y, width, height} texel rectangles.
     */
    private static List<List<int[]>> groupRects;

    /**
     * Must run before any method that touches working, painted or the textures. It rebuilds all
     * images, textures and group maps on the first call and whenever the player switches between
     * Sucher and the other role, discarding painting done so far.
     */
    public static void ensureInit() {
        Minecraft mc = Minecraft.getInstance();
        boolean sucherNow = mc.player != null && (Sucher.is(mc.player)
                || (Lobby.is(mc.player) && Lobby.isSucherMode(mc.player)));
        if (!initialized || sucherNow != sucherContext) {
            sucherContext = sucherNow;
            // The cell size follows the role on every reload, overriding any earlier
            // toggleCellSize.
            cellSize = sucherNow ? 1 : 2;
            initialized = true;
            toolIndex = -1;
            displayIndex = -1;
            revision++;

            String skin = sucherNow ? "sucher.png" : "verstecker.png";
            // Any exception while reading the base image is rethrown as a RuntimeException.
            try (java.io.InputStream is = Paint.class
                    .getResourceAsStream("/assets/ken-chameleon/textures/entity/" + skin)) {
                // The previous original image is closed before being replaced, releasing its
                // native pixel memory.
                if (original != null) original.close();
                original = NativeImage.read(is);
            } catch (Exception e) {
                throw new RuntimeException("[Chameleon] Konnte Paint-Basis nicht laden", e);
            }
            // working is filled pixel by pixel into its own image, so painting it leaves original
            // intact for the eraser.
            working = new NativeImage(original.getWidth(), original.getHeight(), false);
            for (int y = 0; y < original.getHeight(); y++)
                for (int x = 0; x < original.getWidth(); x++)
                    working.setPixel(x, y, original.getPixel(x, y));
            // A fresh all-zero painted array marks every texel as unpainted, and brightness starts
            // at 0 to match.
            painted = new int[working.getWidth() * working.getHeight()];
            brightness = 0;

            texture = new DynamicTexture(() -> "chameleon_paint", working);
            Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);

            // The grid image is 16 times larger on each axis; a 64x64 skin gives a 1024x1024 grid.
            display = new NativeImage(working.getWidth() * 16, working.getHeight() * 16, false);
            displayTexture = new DynamicTexture(() -> "chameleon_paint_grid", display);
            Minecraft.getInstance().getTextureManager().register(GRID_TEXTURE, displayTexture);
            rebuildDisplay();

            // Texel outline: pixels in the outer 2 rows and columns are white, the rest
            // transparent.
            NativeImage frame = new NativeImage(16, 16, false);
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) {
                    boolean edge = x < 2 || y < 2 || x >= 14 || y >= 14;
                    frame.setPixel(x, y, edge ? 0xFFFFFFFF : 0x00000000);
                }
            Minecraft.getInstance().getTextureManager()
                    .register(TEXEL_OUTLINE, new DynamicTexture(() -> "chameleon_texel_outline", frame));

            // Face outline: only the outermost pixel ring is white.
            NativeImage faceFrame = new NativeImage(64, 64, false);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++) {
                    boolean edge = x == 0 || y == 0 || x == 63 || y == 63;
                    faceFrame.setPixel(x, y, edge ? 0xFFFFFFFF : 0x00000000);
                }
            Minecraft.getInstance().getTextureManager()
                    .register(FACE_OUTLINE, new DynamicTexture(() -> "chameleon_face_outline", faceFrame));

            // Every texel starts with no owning group.
            ownerGroup = new int[working.getWidth()][working.getHeight()];
            for (int[] col : ownerGroup) java.util.Arrays.fill(col, -1);
            groupRects = new ArrayList<>();
            // UV rectangles come from whichever model matches the loaded skin.
            java.util.Map<String, List<int[]>> rects =
                    (sucherContext ? GeoModel.SUCHER : GeoModel.VERSTECKER).uvRects();
            // Group indices follow the GROUPS row order; rectangle texels are clipped to the
            // image, and where rectangles of different groups overlap, the later group wins.
            for (String[] parts : GROUPS) {
                List<int[]> list = new ArrayList<>();
                for (String part : parts) list.addAll(rects.getOrDefault(part, List.of()));
                int gi = groupRects.size();
                groupRects.add(list);
                for (int[] r : list)
                    for (int y = r[1]; y < r[1] + r[3] && y < working.getHeight(); y++)
                        for (int x = r[0]; x < r[0] + r[2] && x < working.getWidth(); x++)
                            if (x >= 0 && y >= 0) ownerGroup[x][y] = gi;
            }
        }
    }

    /**
     * Starts a new face list; faces added afterwards through addFace are what raycast tests the
     * cursor against.
     */
    public static void beginCapture() {
        faces.clear();
        capturing = true;
    }

    public static void endCapture() { capturing = false; }

    public static boolean capturing() { return capturing; }

    /**
     * True once ensureInit has loaded a skin and false again after resetSkin.
     */
    public static boolean hasTexture() { return initialized; }

    public static boolean isSucherContext() { return sucherContext; }

    /**
     * The next ensureInit then reloads the base skin and rebuilds everything, dropping the current
     * painting.
     */
    public static void resetSkin() { initialized = false; revision++; }

    public static int revision() { return revision; }


    /**
     * Multiplies the RGB channels by 2^(brightness / 10) and clamps each at 255, keeping alpha. At
     * brightness 5 the factor is about 1.414, so red 100 becomes 141; at -10 it is 0.5.
     */
    private static int shade(int argb) {
        if (brightness == 0) return argb;
        float f = (float) Math.pow(2.0, brightness / 10.0);
        int r = Math.min(255, Math.round(((argb >> 16) & 0xFF) * f));
        int g = Math.min(255, Math.round(((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, Math.round((argb & 0xFF) * f));
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * Clamps the level to -10..10 and returns early when it is unchanged or no skin is loaded.
     * Only painted texels are rewritten, each from its stored unshaded colour, so repeated changes
     * never compound and unpainted texels keep the original.
     */
    public static void setBrightness(int level) {
        level = Math.max(-BRIGHTNESS_MAX, Math.min(BRIGHTNESS_MAX, level));
        if (level == brightness || working == null || painted == null) return;
        brightness = level;
        int w = working.getWidth();
        for (int y = 0; y < working.getHeight(); y++)
            for (int x = 0; x < w; x++) {
                int c = painted[y * w + x];
                if (c != 0) working.setPixel(x, y, shade(c));
            }
        texture.upload();
        rebuildDisplay();
        revision++;
    }

    /**
     * Records the choice in painted and returns the pixel the caller must write: the original
     * pixel when erasing, otherwise the shaded paint colour.
     */
    private static int put(int x, int y, boolean erase) {
        painted[y * working.getWidth() + x] = erase ? 0 : color;
        return erase ? original.getPixel(x, y) : shade(color);
    }


    /**
     * Requires ensureInit to have run, since working is null before that.
     */
    public static int skinWidth() { return working.getWidth(); }

    public static int skinHeight() { return working.getHeight(); }

    /**
     * Serialises the working skin as row-major texels of 4 bytes in A, R, G, B order (0xFF102030
     * gives FF 10 20 30) and compresses them with Deflater at BEST_SPEED.
     */
    public static byte[] packSkin() {
        int w = working.getWidth(), h = working.getHeight();
        byte[] raw = new byte[w * h * 4];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int argb = working.getPixel(x, y);
                int i = (y * w + x) * 4;
                raw[i] = (byte) (argb >>> 24);
                raw[i + 1] = (byte) (argb >>> 16);
                raw[i + 2] = (byte) (argb >>> 8);
                raw[i + 3] = (byte) argb;
            }
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_SPEED);
        deflater.setInput(raw);
        deflater.finish();
        // A single deflate call writes into a buffer 64 bytes larger than the input, and copyOf
        // trims the result to the n bytes produced.
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        deflater.end();
        return java.util.Arrays.copyOf(buf, n);
    }

    /**
     * Each face is 20 floats (4 vertices of x, y, z, u, v) and is stored as given; raycast reads
     * it until the next beginCapture.
     */
    public static void addFace(float[] face) {
        faces.add(face);
    }

    public static boolean bigPixels() { return cellSize == 2; }

    /**
     * Flips between 1 and 2 texels per cell and re-snaps the hover position to the new grid, e.g.
     * hoverX 5 becomes 4 with cells of 2. The grid is rebuilt because cell borders move; the hover
     * rectangle is recomputed on the next tickHover.
     */
    public static void toggleCellSize() {
        ensureInit();
        cellSize = (cellSize == 1) ? 2 : 1;
        hoverX = hoverX < 0 ? -1 : hoverX - (hoverX % cellSize);
        hoverY = hoverY < 0 ? -1 : hoverY - (hoverY % cellSize);
        rebuildDisplay();

    }

    /**
     * Per-tick hover update: raycasts the cursor onto the model, snaps the hit to a cell, redraws
     * only the grid cells whose outline changed, then resets and optionally refills the
     * block-sampling state for the pipette.
     */
    public static void tickHover() {
        ensureInit();
        float[] uv = cursorRaycast();
        int nx = -1, ny = -1;
        if (uv != null) {
            // UV in 0..1 is scaled to texels and clamped to the image; u = 0.51 on a 64-wide skin
            // gives 32, and with cellSize 2 a texel of 33 snaps down to 32.
            nx = Math.min(working.getWidth() - 1, Math.max(0, (int) (uv[0] * working.getWidth())));
            ny = Math.min(working.getHeight() - 1, Math.max(0, (int) (uv[1] * working.getHeight())));
            nx -= nx % cellSize;
            ny -= ny % cellSize;
        }
        hoverX = nx;
        hoverY = ny;
        // Only brush and eraser use their size; every other tool highlights a single cell.
        int size = tool == Tool.BRUSH ? brushSize : (tool == Tool.ERASER ? eraserSize : 1);
        int oldX = hrX, oldY = hrY, oldW = hrW, oldH = hrH;
        if (nx < 0) {
            hrW = 0;
            hrH = 0;
        } else {
            // The rectangle is centred on the hovered cell and pushed inside the image. With size
            // 3 and cellSize 2, span is 6 and half 2, so nx 10 covers texels 8..13; an even size 4
            // gives half 2 and span 8, reaching further right. At nx 62 on a 64-wide skin with
            // span 6 it clamps to start at 58.
            int span = size * cellSize;
            int half = ((size - 1) / 2) * cellSize;
            hrX = Math.max(0, Math.min(nx - half, working.getWidth() - span));
            hrY = Math.max(0, Math.min(ny - half, working.getHeight() - span));
            hrW = span;
            hrH = span;
        }
        // The grid is touched only when the rectangle moved or resized: the old area is redrawn to
        // drop its outline and the new area to draw it.
        if (hrX != oldX || hrY != oldY || hrW != oldW || hrH != oldH) {
            if (oldW > 0) rebuildRegion(oldX, oldY, oldW, oldH);
            if (hrW > 0) rebuildRegion(hrX, hrY, hrW, hrH);
            displayTexture.upload();
        }
        // Sampling state from the previous tick is cleared before any new pick.
        blockTexelQuad = null;
        hoverSprite = null;
        blockTexelColor = 0;
        blockFaceMode = shiftDown();
        // Blocks are sampled only with the pipette and only when the cursor misses the model;
        // pickBlockTexel also fills blockTexelQuad, hoverSprite and blockTexelColor as side
        // effects.
        blockHoverColor = tool == Tool.PIPETTE && nx < 0 ? pickBlockTexel(blockFaceMode) : 0;
        // A pick that yields 0 clears those side-effect fields again, so no stale outline or
        // palette survives a failed sample.
        if (blockHoverColor == 0) {
            blockTexelQuad = null;
            hoverSprite = null;
            blockTexelColor = 0;
        }
    }

    /**
     * Snaps the start down to the cell grid and redraws every cell overlapping the rectangle,
     * without uploading; callers upload the display texture afterwards.
     */
    private static void rebuildRegion(int rx, int ry, int rw, int rh) {
        int x0 = rx - (rx % cellSize), y0 = ry - (ry % cellSize);
        for (int y = y0; y < ry + rh && y < working.getHeight(); y += cellSize)
            for (int x = x0; x < rx + rw && x < working.getWidth(); x += cellSize)
                rebuildCell(x, y);
    }

    private static boolean shiftDown() {
        long w = Minecraft.getInstance().getWindow().handle();
        // The window is polled directly instead of relying on key events.
        return org.lwjgl.glfw.GLFW.glfwGetKey(w, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS
                || org.lwjgl.glfw.GLFW.glfwGetKey(w, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
    }


    /**
     * Applies the current tool once at the hover position and does nothing while GamePause is
     * active. Usage counters, sounds and particles follow only when the tool had a target.
     */
    public static void applyTool(boolean shift) {
        if (ken.chameleon.client.GamePause.active()) return;
        ensureInit();
        switch (tool) {
            case BRUSH -> {
                // Brush feedback and counting depend only on a hover rectangle existing, so they
                // also happen when the texels already had the colour.
                fillHoverRect(false);
                if (hrW > 0) {
                    PaintSounds.strokeTick(false);
                    spawnPaintParticles(color, 2, 0.04);
                    usedBrush++;
                }
            }
            case ERASER -> {
                // With Shift the eraser restores the whole group under the cursor, provided the
                // hovered texel belongs to a group.
                if (shift) {
                    if (fillGroup(true)) {
                        playUi(ChameleonSounds.ERASER_OUT, 0.125f);
                        spawnEraseParticles(8);
                        usedEraser++;
                        usedEraserAll++;
                    }
                } else {
                    fillHoverRect(true);
                    if (hrW > 0) {
                        PaintSounds.strokeTick(true);
                        spawnEraseParticles(3);
                        usedEraser++;
                    }
                }
            }
            case PIPETTE -> {
                // On the model, the stored unshaded colour wins over the working pixel, so picking
                // a brightened texel returns the colour that was chosen; texels with alpha 0 are
                // ignored.
                if (hoverX >= 0) {
                    int own = painted[hoverY * working.getWidth() + hoverX];
                    int picked = (own != 0) ? own : working.getPixel(hoverX, hoverY);
                    if ((picked >>> 24) != 0) {
                        PaintUi.setColor(picked);
                        playUi(ChameleonSounds.PIPETTE, 0.5f);
                        pickedColor = true;
                        usedPipette++;
                        if (altPipette) usedPipetteAlt++;
                    }
                } else if (blockHoverColor != 0) {
                    if (shift) {
                        int[] palette = blockPalette();
                        if (palette != null && palette.length > 0) PaintUi.setSuggestions(palette);
                        if (blockTexelColor != 0) PaintUi.setColor(blockTexelColor);
                    } else {
                        PaintUi.setColor(blockHoverColor);
                    }
                    playUi(ChameleonSounds.PIPETTE, 0.5f);
                    pickedColor = true;
                    usedPipette++;
                    if (altPipette) usedPipetteAlt++;
                }
            }
            case BUCKET -> {
                // Shift fills every group regardless of the cursor, so it needs no hover position.
                if (shift) {
                    fillAllGroups(false);
                    playUi(ChameleonSounds.BUCKET, 0.2f);
                    spawnPaintParticles(color, 16, 0.18);
                    usedBucket++;
                    usedBucketAll++;
                } else if (hoverX >= 0 && fillGroup(false)) {
                    playUi(ChameleonSounds.BUCKET, 0.2f);
                    spawnPaintParticles(color, 16, 0.18);
                    usedBucket++;
                }
            }
            default -> {}
        }
    }

    private static void playUi(net.minecraft.sounds.SoundEvent event) {
        playUi(event, 1.0f);
    }

    /**
     * Plays the sound as a UI sound at pitch 1.0 with the given volume.
     */
    private static void playUi(net.minecraft.sounds.SoundEvent event, float volume) {
        Minecraft.getInstance().getSoundManager()
                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(event, volume, 1.0f));
    }

    /**
     * Emits paint drops at the last cursor hit on the model, in the paint colour made opaque,
     * drifting sideways by up to spread / 2 and sinking at 0.03; nothing is spawned without a
     * valid hit or a level.
     */
    private static void spawnPaintParticles(int argbColor, int count, double spread) {
        if (!hitValid) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        net.minecraft.core.particles.ColorParticleOption opts =
                net.minecraft.core.particles.ColorParticleOption.create(
                        ken.chameleon.ChameleonParticles.PAINT_DROP, 0xFF000000 | (argbColor & 0xFFFFFF));
        java.util.Random rnd = new java.util.Random();
        for (int i = 0; i < count; i++) {
            double vx = (rnd.nextDouble() - 0.5) * spread;
            double vz = (rnd.nextDouble() - 0.5) * spread;
            mc.level.addParticle(opts, hitWorldX, hitWorldY, hitWorldZ, vx, -0.03, vz);
        }
    }

    /**
     * Emits white puffs at the last cursor hit with random velocities of at most 0.015 along each
     * axis.
     */
    private static void spawnEraseParticles(int count) {
        if (!hitValid) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        net.minecraft.core.particles.ColorParticleOption opts =
                net.minecraft.core.particles.ColorParticleOption.create(
                        ken.chameleon.ChameleonParticles.PAINT_PUFF, 0xFFFFFFFF);
        java.util.Random rnd = new java.util.Random();
        for (int i = 0; i < count; i++) {
            double vx = (rnd.nextDouble() - 0.5) * 0.03;
            double vy = (rnd.nextDouble() - 0.5) * 0.03;
            double vz = (rnd.nextDouble() - 0.5) * 0.03;
            mc.level.addParticle(opts, hitWorldX, hitWorldY, hitWorldZ, vx, vy, vz);
        }
    }

    /**
     * Replaces the whole working skin from a row-major ARGB array and returns without change when
     * the size does not match the loaded skin. Brightness resets to 0, and texels equal to the
     * original are marked unpainted so the eraser and brightness treat them as base texels.
     */
    public static void restorePainted(int width, int height, int[] argb) {
        ensureInit();
        if (working == null || working.getWidth() != width || working.getHeight() != height
                || argb.length != width * height) return;
        brightness = 0;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                working.setPixel(x, y, c);
                painted[y * width + x] = (c == original.getPixel(x, y)) ? 0 : c;
            }
        texture.upload();
        rebuildDisplay();
    }

    /**
     * Changes only the size of the active brush or eraser, clamped to 1..8; brushSize 8 plus 1
     * stays 8.
     */
    public static void adjustToolSize(int delta) {
        if (tool == Tool.BRUSH) brushSize = Math.max(1, Math.min(8, brushSize + delta));
        else if (tool == Tool.ERASER) eraserSize = Math.max(1, Math.min(8, eraserSize + delta));
    }

    /**
     * Set by applyTool when the pipette picks a colour.
     */
    public static boolean pickedColor;
    /**
     * Each counter increases by one per successful use in applyTool; the bucket and eraser
     * whole-area variants also raise their own counters.
     */
    public static int usedBrush, usedEraser, usedBucket, usedPipette, usedPipetteAlt,
                      usedBucketAll, usedEraserAll;
    /**
     * When set, successful pipette picks also increase usedPipetteAlt.
     */
    public static boolean altPipette;

    /**
     * World position of the last cursor hit on the model, computed in cursorRaycast; hitValid is
     * false after a miss and gates particle spawning.
     */
    private static double hitWorldX, hitWorldY, hitWorldZ;
    private static boolean hitValid;

    /**
     * Paints or erases every texel of the group owning the hovered texel, through put so painted
     * stays in step, then uploads and rebuilds the whole grid. Returns false only when nothing is
     * hovered or the texel has no group.
     */
    private static boolean fillGroup(boolean erase) {
        if (hoverX < 0 || hoverY < 0) return false;
        int gi = ownerGroup[hoverX][hoverY];
        if (gi < 0) return false;
        for (int[] r : groupRects.get(gi))
            for (int y = r[1]; y < r[1] + r[3] && y < working.getHeight(); y++)
                for (int x = r[0]; x < r[0] + r[2] && x < working.getWidth(); x++)
                    working.setPixel(x, y, put(x, y, erase));
        texture.upload();
        rebuildDisplay();
        revision++;
        return true;
    }

    /**
     * Writes only texels whose pixel differs from the target, but put updates painted for every
     * texel; when no pixel changed, the upload, grid redraw and revision increment are skipped.
     */
    private static void fillHoverRect(boolean erase) {
        if (hrW <= 0) return;
        boolean changed = false;
        for (int y = hrY; y < hrY + hrH && y < working.getHeight(); y++)
            for (int x = hrX; x < hrX + hrW && x < working.getWidth(); x++) {
                int want = put(x, y, erase);
                if (working.getPixel(x, y) != want) {
                    working.setPixel(x, y, want);
                    changed = true;
                }
            }
        if (!changed) return;
        texture.upload();
        rebuildRegion(hrX, hrY, hrW, hrH);
        displayTexture.upload();
        revision++;
    }

    /**
     * Covers every texel inside any group rectangle; texels outside all groups keep their pixels.
     */
    private static void fillAllGroups(boolean erase) {
        for (List<int[]> rects : groupRects)
            for (int[] r : rects)
                for (int y = r[1]; y < r[1] + r[3] && y < working.getHeight(); y++)
                    for (int x = r[0]; x < r[0] + r[2] && x < working.getWidth(); x++)
                        working.setPixel(x, y, put(x, y, erase));
        texture.upload();
        rebuildDisplay();
        revision++;
    }

    // Unprojects the mouse cursor into a world-space view direction, pointing away from the camera
    private static float[] cursorDirWorld() {
        Minecraft mc = Minecraft.getInstance();
        var w = mc.getWindow();
        double sx = mc.mouseHandler.getScaledXPos(w);
        double sy = mc.mouseHandler.getScaledYPos(w);
        // Mouse position is mapped to normalised device coordinates, with Y flipped because screen
        // rows grow downward; sx 360 on a 480-wide GUI gives 0.5.
        float ndcX = (float) (2.0 * sx / w.getGuiScaledWidth() - 1.0);
        float ndcY = (float) (1.0 - 2.0 * sy / w.getGuiScaledHeight());

        // The inverse view-rotation-projection matrix turns device coordinates back into offsets
        // from the camera, matching the camera-relative captured faces.
        org.joml.Matrix4f inv = mc.gameRenderer.mainCamera()
                .getViewRotationProjectionMatrix(new org.joml.Matrix4f()).invert(new org.joml.Matrix4f());
        // Two points on the cursor ray at different depths are unprojected, and their difference
        // is the direction; it is not normalised.
        org.joml.Vector4f a = inv.transform(new org.joml.Vector4f(ndcX, ndcY, -0.5f, 1f));
        org.joml.Vector4f b = inv.transform(new org.joml.Vector4f(ndcX, ndcY, 0.5f, 1f));
        // A w component near zero cannot be divided by, so no direction is returned.
        if (Math.abs(a.w) < 1e-9f || Math.abs(b.w) < 1e-9f) return null;
        float dx = b.x / b.w - a.x / a.w;
        float dy = b.y / b.w - a.y / a.w;
        float dz = b.z / b.w - a.z / a.w;
        org.joml.Vector3fc fwd = mc.gameRenderer.mainCamera().forwardVector();
        // The direction is flipped when it points behind the camera's forward vector, so it always
        // points away from the camera.
        if (dx * fwd.x() + dy * fwd.y() + dz * fwd.z() < 0) { dx = -dx; dy = -dy; dz = -dz; }
        return new float[] {dx, dy, dz};
    }

    /**
     * Returns {u, v, t} of the nearest model hit, or null. t is measured in lengths of the
     * unnormalised direction, so camera position plus d * t is the world hit point stored for
     * particles.
     */
    private static float[] cursorRaycast() {
        float[] d = cursorDirWorld();
        if (d == null) { hitValid = false; return null; }
        float[] hit = raycast(d[0], d[1], d[2]);
        if (hit == null) { hitValid = false; return null; }
        net.minecraft.world.phys.Vec3 cam = Minecraft.getInstance().gameRenderer
                .mainCamera().position();
        hitWorldX = cam.x + d[0] * hit[2];
        hitWorldY = cam.y + d[1] * hit[2];
        hitWorldZ = cam.z + d[2] * hit[2];
        hitValid = true;
        return hit;
    }


    /**
     * Finds the nearest block display whose slightly enlarged box the ray enters before solidT,
     * then treats the hit as a point on one side of a unit block. Returns 0 when no display is hit
     * or it shows air.
     */
    private static int pickDisplayTexel(Minecraft mc, net.minecraft.world.phys.Vec3 origin,
            net.minecraft.world.phys.Vec3 end, double solidT, boolean wantFace) {
        net.minecraft.world.entity.Display.BlockDisplay best = null;
        double bestT = solidT;
        net.minecraft.world.phys.Vec3 bestHit = null;
        // Candidate entities come from the box spanning the ray, widened by one block.
        net.minecraft.world.phys.AABB range = new net.minecraft.world.phys.AABB(origin, end).inflate(1.0);
        for (net.minecraft.world.entity.Entity e : mc.level.getEntities((net.minecraft.world.entity.Entity) null, range,
                ent -> ent instanceof net.minecraft.world.entity.Display.BlockDisplay)) {
            net.minecraft.world.phys.AABB hb = e.getBoundingBox().inflate(0.02);
            java.util.Optional<net.minecraft.world.phys.Vec3> clip = hb.clip(origin, end);
            if (clip.isEmpty()) continue;
            double t = clip.get().distanceTo(origin);
            if (t < bestT) { bestT = t; best = (net.minecraft.world.entity.Display.BlockDisplay) e; bestHit = clip.get(); }
        }
        if (best == null) return 0;
        var state = ((ken.chameleon.client.mixin.BlockDisplayAccessor) best).chameleon$blockState();
        if (state == null || state.isAir()) return 0;
        net.minecraft.world.phys.AABB hb = best.getBoundingBox();
        net.minecraft.core.Direction dir = net.minecraft.core.Direction.UP;
        double minD = Double.MAX_VALUE;
        // The box face closest to the hit point decides the block side
        double[][] faceDistances = {{Math.abs(bestHit.x - hb.minX), 0}, {Math.abs(bestHit.x - hb.maxX), 1},
                {Math.abs(bestHit.y - hb.minY), 2}, {Math.abs(bestHit.y - hb.maxY), 3},
                {Math.abs(bestHit.z - hb.minZ), 4}, {Math.abs(bestHit.z - hb.maxZ), 5}};
        net.minecraft.core.Direction[] faceDirections = {net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST,
                net.minecraft.core.Direction.DOWN, net.minecraft.core.Direction.UP,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH};
        // The box side nearest to the hit wins; with equal distances the earlier entry wins, so
        // WEST beats EAST.
        for (double[] f : faceDistances) if (f[0] < minD) { minD = f[0]; dir = faceDirections[(int) f[1]]; }
        // The hit is normalised into the box, so a scaled display maps onto the 0..1 block
        // coordinates texelFromFace expects.
        double[] local = {norm(bestHit.x, hb.minX, hb.maxX), norm(bestHit.y, hb.minY, hb.maxY),
                norm(bestHit.z, hb.minZ, hb.maxZ)};
        return texelFromFace(mc, state, best.blockPosition(), dir, local, wantFace);
    }

    /**
     * Maps v into 0..1 within min..max, clamping the ends; v 2.25 in 2..3 gives 0.25, and a
     * near-zero span gives 0.5.
     */
    private static double norm(double v, double min, double max) {
        double d = max - min;
        if (d < 1.0e-6) return 0.5;
        double t = (v - min) / d;
        return t < 0 ? 0 : (t > 1 ? 1 : t);
    }

    /**
     * Samples the colour under the cursor in the world, trying a painting first, then a block
     * display, then the solid block; the entity checks only accept hits nearer than the solid
     * block.
     */
    private static int pickBlockTexel(boolean wantFace) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return 0;
        float[] d = cursorDirWorld();
        if (d == null) return 0;

        var origin = mc.gameRenderer.mainCamera().position();
        // Block colours are sampled up to 40 blocks along the cursor ray (d is not of unit length).
        double reach = 40 / Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        var end = origin.add(d[0] * reach, d[1] * reach, d[2] * reach);
        // The block clip uses outline shapes and ignores fluids.
        var hit = mc.level.clip(new net.minecraft.world.level.ClipContext(origin, end,
                net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.NONE, mc.player));
        double solidT = hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? hit.getLocation().distanceTo(origin) : Double.MAX_VALUE;
        int painting = pickPaintingTexel(mc, origin, end, solidT, wantFace);
        if (painting != 0) return painting;
        int display = pickDisplayTexel(mc, origin, end, solidT, wantFace);
        if (display != 0) return display;
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return 0;

        net.minecraft.core.BlockPos pos = hit.getBlockPos();
        net.minecraft.world.level.block.state.BlockState state = mc.level.getBlockState(pos);
        net.minecraft.core.Direction dir = hit.getDirection();
        net.minecraft.world.phys.Vec3 p = hit.getLocation();
        // Hit position within the block, each coordinate in 0..1 for a full cube.
        double[] local = {p.x - pos.getX(), p.y - pos.getY(), p.z - pos.getZ()};
        return texelFromFace(mc, state, pos, dir, local, wantFace);
    }

    /**
     * Finds the model quad of the block on the hit side that contains the point, or builds a
     * full-face quad from the particle sprite. It solves the quad coordinates, reads the sprite
     * texel there, and stores an outline of the texel or of the whole face in blockTexelQuad.
     * Returns the texel colour, or the face average when wantFace is set.
     */
    private static int texelFromFace(Minecraft mc,
                                     net.minecraft.world.level.block.state.BlockState state,
                                     net.minecraft.core.BlockPos pos,
                                     net.minecraft.core.Direction dir, double[] local,
                                     boolean wantFace) {
        FaceQuad face = findFaceQuad(mc, state, pos, dir, local);
        if (face == null) {
            var particle = mc.getModelManager().getBlockStateModelSet().getParticleMaterial(state);
            face = fullFaceQuad(particle.sprite(), dir, local[axisIndex(dir.getAxis())]);
        }
        // An unsolvable quad falls back to its corner at s = t = 0.
        double[] st = solveSt(face, local, dir.getAxis());
        double localS = st == null ? 0.0 : clamp01(st[0]);
        double localT = st == null ? 0.0 : clamp01(st[1]);

        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = face.sprite();
        net.minecraft.client.renderer.texture.SpriteContents contents = sprite.contents();
        NativeImage img =
                ((ken.chameleon.client.mixin.SpriteContentsAccessor) contents).chameleon$originalImage();

        // Quad coordinates are turned into atlas UV, then into 0..1 within the sprite; spriteU
        // 0.53 on a 16-wide sprite gives pixel 8.
        double atlasU = face.uv0()[0] + localS * face.f1()[0] + localT * face.f2()[0];
        double atlasV = face.uv0()[1] + localS * face.f1()[1] + localT * face.f2()[1];
        double spriteU = spriteU(sprite, atlasU);
        double spriteV = spriteV(sprite, atlasV);
        hoverSprite = contents;
        int px = Math.min(contents.width() - 1, Math.max(0, (int) (spriteU * contents.width())));
        int py = Math.min(contents.height() - 1, Math.max(0, (int) (spriteV * contents.height())));
        blockTexelColor = img.getPixel(px, py) | 0xFF000000;

        double[][] stRect;
        if (wantFace) {
            stRect = new double[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        } else {
            // Both corners of the sampled texel are mapped back into quad coordinates; min and max
            // are taken because a flipped or rotated UV can put b before a.
            double[] a = stFromUv(face, atlasU(sprite, px / (double) contents.width()),
                    atlasV(sprite, py / (double) contents.height()));
            double[] b = stFromUv(face, atlasU(sprite, (px + 1) / (double) contents.width()),
                    atlasV(sprite, (py + 1) / (double) contents.height()));
            double minS = Math.min(a[0], b[0]);
            double maxS = Math.max(a[0], b[0]);
            double minT = Math.min(a[1], b[1]);
            double maxT = Math.max(a[1], b[1]);
            stRect = new double[][] {{minS, minT}, {maxS, minT}, {maxS, maxT}, {minS, maxT}};
        }

        // Outline quad is pushed slightly off the face to avoid z-fighting
        double eps = 0.003;
        double[] quad = new double[12];
        // Each outline corner is block position plus p0 + s * e1 + t * e2, nudged outward along
        // the face normal.
        for (int i = 0; i < 4; i++) {
            double s = stRect[i][0], t = stRect[i][1];
            quad[i * 3] = pos.getX() + face.p0()[0] + s * face.e1()[0] + t * face.e2()[0]
                    + dir.getStepX() * eps;
            quad[i * 3 + 1] = pos.getY() + face.p0()[1] + s * face.e1()[1] + t * face.e2()[1]
                    + dir.getStepY() * eps;
            quad[i * 3 + 2] = pos.getZ() + face.p0()[2] + s * face.e1()[2] + t * face.e2()[2]
                    + dir.getStepZ() * eps;
        }
        blockTexelQuad = quad;
        if (wantFace) return averageColor(contents) | 0xFF000000;
        return blockTexelColor;
    }

    /**
     * A quad treated as a parallelogram: the point at (s, t) is p0 + s * e1 + t * e2 in
     * block-local coordinates, with atlas UV uv0 + s * f1 + t * f2.
     */
    private record FaceQuad(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite,
                            double[] p0, double[] e1, double[] e2,
                            double[] uv0, double[] f1, double[] f2) {}

    /**
     * Collects the block model's parts with a random source seeded from the state and position,
     * then keeps the quad facing dir that contains the hit and lies nearest to it along the face
     * normal; null when none qualifies.
     */
    private static FaceQuad findFaceQuad(Minecraft mc,
                                         net.minecraft.world.level.block.state.BlockState state,
                                         net.minecraft.core.BlockPos pos,
                                         net.minecraft.core.Direction dir, double[] local) {
        net.minecraft.client.renderer.block.dispatch.BlockStateModel model =
                mc.getModelManager().getBlockStateModelSet().get(state);
        if (model == null) return null;
        List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts =
                new ArrayList<>();
        model.collectParts(net.minecraft.util.RandomSource.create(state.getSeed(pos)), parts);

        int planeAxis = axisIndex(dir.getAxis());
        FaceQuad best = null;
        double bestPlaneDistance = Double.MAX_VALUE;
        for (net.minecraft.client.renderer.block.dispatch.BlockStateModelPart part : parts) {
            // Pass 0 reads the quads listed for this side and pass 1 those listed with no side;
            // both are filtered to quads facing dir.
            for (int pass = 0; pass < 2; pass++) {
                for (net.minecraft.client.resources.model.geometry.BakedQuad quad :
                        part.getQuads(pass == 0 ? dir : null)) {
                    if (quad.direction() != dir) continue;
                    FaceQuad face = toFaceQuad(quad);
                    double[] st = solveSt(face, local, dir.getAxis());
                    // A 0.0001 margin lets hits exactly on a quad edge still count.
                    if (st == null || st[0] < -0.0001 || st[0] > 1.0001
                            || st[1] < -0.0001 || st[1] > 1.0001) continue;
                    // With quads at planes 0.9375 and 1.0 and a hit at 1.0, the quad at 1.0 is
                    // chosen.
                    double distance = Math.abs(face.p0()[planeAxis] - local[planeAxis]);
                    if (distance < bestPlaneDistance) {
                        bestPlaneDistance = distance;
                        best = face;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Builds the parallelogram from vertices 0, 1 and 3; vertex 2 is not read.
     */
    private static FaceQuad toFaceQuad(net.minecraft.client.resources.model.geometry.BakedQuad quad) {
        org.joml.Vector3fc v0 = quad.position0();
        org.joml.Vector3fc v1 = quad.position1();
        org.joml.Vector3fc v3 = quad.position3();
        double u0 = net.minecraft.client.model.geom.builders.UVPair.unpackU(quad.packedUV0());
        double v0Atlas = net.minecraft.client.model.geom.builders.UVPair.unpackV(quad.packedUV0());
        return new FaceQuad(quad.materialInfo().sprite(),
                new double[] {v0.x(), v0.y(), v0.z()},
                new double[] {v1.x() - v0.x(), v1.y() - v0.y(), v1.z() - v0.z()},
                new double[] {v3.x() - v0.x(), v3.y() - v0.y(), v3.z() - v0.z()},
                new double[] {u0, v0Atlas},
                new double[] {
                        net.minecraft.client.model.geom.builders.UVPair.unpackU(quad.packedUV1()) - u0,
                        net.minecraft.client.model.geom.builders.UVPair.unpackV(quad.packedUV1()) - v0Atlas
                },
                new double[] {
                        net.minecraft.client.model.geom.builders.UVPair.unpackU(quad.packedUV3()) - u0,
                        net.minecraft.client.model.geom.builders.UVPair.unpackV(quad.packedUV3()) - v0Atlas
                });
    }

    /**
     * Full unit face at the given plane coordinate, with s running along the sprite's U and t
     * along its V; for UP, s follows +x and t follows +z from (0, plane, 0).
     */
    private static FaceQuad fullFaceQuad(
            net.minecraft.client.renderer.texture.TextureAtlasSprite sprite,
            net.minecraft.core.Direction dir, double plane) {
        double[] p0;
        double[] e1;
        double[] e2;
        switch (dir) {
            case UP -> { p0 = new double[] {0, plane, 0}; e1 = new double[] {1, 0, 0}; e2 = new double[]{0, 0, 1}; }
            case DOWN -> { p0 = new double[] {0, plane, 1}; e1 = new double[] {1, 0, 0}; e2 = new double[]{0, 0, -1}; }
            case NORTH -> { p0 = new double[] {1, 1, plane}; e1 = new double[] {-1, 0, 0}; e2 = new double[]{0, -1, 0}; }
            case SOUTH -> { p0 = new double[] {0, 1, plane}; e1 = new double[] {1, 0, 0}; e2 = new double[]{0, -1, 0}; }
            case WEST -> { p0 = new double[] {plane, 1, 0}; e1 = new double[] {0, 0, 1}; e2 = new double[]{0, -1, 0}; }
            default -> { p0 = new double[] {plane, 1, 1}; e1 = new double[] {0, 0, -1}; e2 = new double[]{0, -1, 0}; }
        }
        return new FaceQuad(sprite, p0, e1, e2,
                new double[] {sprite.getU0(), sprite.getV0()},
                new double[] {sprite.getU1() - sprite.getU0(), 0},
                new double[] {0, sprite.getV1() - sprite.getV0()});
    }

    // Solves local = p0 + s*e1 + t*e2 in the plane perpendicular to the given axis
    private static double[] solveSt(FaceQuad face, double[] p, net.minecraft.core.Direction.Axis axis) {
        // Cramer's rule on the two axes inside the plane; for the Y axis n is 1, so a is z and b
        // is x. A near-zero determinant means the edges are parallel there and no solution is
        // returned.
        int n = axisIndex(axis);
        int a = (n + 1) % 3;
        int b = (n + 2) % 3;
        double det = face.e1()[a] * face.e2()[b] - face.e2()[a] * face.e1()[b];
        if (Math.abs(det) < 1.0e-9) return null;
        double da = p[a] - face.p0()[a];
        double db = p[b] - face.p0()[b];
        double s = (da * face.e2()[b] - face.e2()[a] * db) / det;
        double t = (face.e1()[a] * db - face.e1()[b] * da) / det;
        return new double[] {s, t};
    }

    /**
     * Inverts the UV mapping of the quad to get s and t from atlas UV, returning {0, 0} when the
     * UV edges are degenerate.
     */
    private static double[] stFromUv(FaceQuad face, double u, double v) {
        double det = face.f1()[0] * face.f2()[1] - face.f2()[0] * face.f1()[1];
        if (Math.abs(det) < 1.0e-12) return new double[] {0, 0};
        double du = u - face.uv0()[0];
        double dv = v - face.uv0()[1];
        double s = (du * face.f2()[1] - face.f2()[0] * dv) / det;
        double t = (face.f1()[0] * dv - face.f1()[1] * du) / det;
        return new double[] {s, t};
    }

    private static int axisIndex(net.minecraft.core.Direction.Axis axis) {
        return axis == net.minecraft.core.Direction.Axis.X ? 0
                : axis == net.minecraft.core.Direction.Axis.Y ? 1 : 2;
    }

    private static double clamp01(double value) {
        return value < 0.0 ? 0.0 : (value > 1.0 ? 1.0 : value);
    }

    /**
     * Converts atlas U to a 0..1 position inside the sprite, giving 0 for a zero-width sprite;
     * atlasU below is the inverse.
     */
    private static double spriteU(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, double atlasU) {
        double span = sprite.getU1() - sprite.getU0();
        return span == 0 ? 0 : (atlasU - sprite.getU0()) / span;
    }

    private static double spriteV(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, double atlasV) {
        double span = sprite.getV1() - sprite.getV0();
        return span == 0 ? 0 : (atlasV - sprite.getV0()) / span;
    }

    private static double atlasU(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, double spriteU) {
        return sprite.getU0() + (sprite.getU1() - sprite.getU0()) * spriteU;
    }

    private static double atlasV(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, double spriteV) {
        return sprite.getV0() + (sprite.getV1() - sprite.getV0()) * spriteV;
    }

    /**
     * Finds the nearest painting whose slightly enlarged box the ray enters before maxTravel,
     * loads its image and samples the pixel under the hit. Returns 0 when no painting is hit or
     * its image cannot be read; it does not set hoverSprite.
     */
    private static int pickPaintingTexel(Minecraft mc, net.minecraft.world.phys.Vec3 origin,
                                         net.minecraft.world.phys.Vec3 end, double maxTravel,
                                         boolean wantFace) {
        net.minecraft.world.entity.decoration.painting.Painting best = null;
        net.minecraft.world.phys.Vec3 bestHit = null;
        double bestTravel = maxTravel;
        net.minecraft.world.phys.AABB range = new net.minecraft.world.phys.AABB(origin, end).inflate(1.0);
        for (net.minecraft.world.entity.Entity entity : mc.level.getEntities((net.minecraft.world.entity.Entity) null, range,
                e -> e instanceof net.minecraft.world.entity.decoration.painting.Painting)) {
            net.minecraft.world.phys.AABB box = entity.getBoundingBox().inflate(0.01);
            java.util.Optional<net.minecraft.world.phys.Vec3> clip = box.clip(origin, end);
            if (clip.isEmpty()) continue;
            double travel = clip.get().distanceTo(origin);
            if (travel < bestTravel) {
                bestTravel = travel;
                bestHit = clip.get();
                best = (net.minecraft.world.entity.decoration.painting.Painting) entity;
            }
        }
        if (best == null) return 0;

        var variant = best.getVariant().value();
        // Texture path built from the variant's asset id.
        Identifier tex = variant.assetId().withPath(p -> "textures/painting/" + p + ".png");
        NativeImage img = paintingImage(tex);
        if (img == null) return 0;

        net.minecraft.world.phys.AABB box = best.getBoundingBox();
        net.minecraft.core.Direction facing = best.getDirection();
        double u;
        // Horizontal position is mirrored by facing: EAST and NORTH use 1 minus the fraction, WEST
        // and SOUTH use it directly; facing SOUTH, a hit a quarter along x gives u 0.25, facing
        // NORTH 0.75.
        if (facing.getAxis() == net.minecraft.core.Direction.Axis.X) {
            double value = (bestHit.z - box.minZ) / Math.max(1.0e-6, box.maxZ - box.minZ);
            u = (facing == net.minecraft.core.Direction.EAST) ? 1.0 - value : value;
        } else {
            double value = (bestHit.x - box.minX) / Math.max(1.0e-6, box.maxX - box.minX);
            u = (facing == net.minecraft.core.Direction.SOUTH) ? value : 1.0 - value;
        }
        // v runs downward from the top of the box, so image row 0 sits at maxY.
        double v = 1.0 - ((bestHit.y - box.minY) / Math.max(1.0e-6, box.maxY - box.minY));
        int px = Math.min(img.getWidth() - 1, Math.max(0, (int) (u * img.getWidth())));
        int py = Math.min(img.getHeight() - 1, Math.max(0, (int) (v * img.getHeight())));
        blockTexelColor = img.getPixel(px, py) | 0xFF000000;

        // Face mode outlines the whole painting; otherwise just the one image pixel.
        double u0 = wantFace ? 0 : px / (double) img.getWidth();
        double u1 = wantFace ? 1 : (px + 1) / (double) img.getWidth();
        double v0 = wantFace ? 0 : py / (double) img.getHeight();
        double v1 = wantFace ? 1 : (py + 1) / (double) img.getHeight();
        blockTexelQuad = paintingQuad(box, facing, u0, u1, v0, v1);
        if (wantFace) return averagePainting(img) | 0xFF000000;
        return blockTexelColor;
    }

    /**
     * Turns an image UV rectangle back into world corners using the same mirroring as
     * pickPaintingTexel, placed 0.02 outside the box on the painting's front side, in the order
     * (u0, y0), (u1, y0), (u1, y1), (u0, y1).
     */
    private static double[] paintingQuad(net.minecraft.world.phys.AABB box, net.minecraft.core.Direction facing,
                                         double u0, double u1, double v0, double v1) {
        double eps = 0.02;
        double y0 = box.maxY - v1 * (box.maxY - box.minY);
        double y1 = box.maxY - v0 * (box.maxY - box.minY);
        double[][] uvs = {{u0, y0}, {u1, y0}, {u1, y1}, {u0, y1}};
        double[] quad = new double[12];
        for (int i = 0; i < uvs.length; i++) {
            double u = uvs[i][0];
            double y = uvs[i][1];
            double x;
            double z;
            if (facing.getAxis() == net.minecraft.core.Direction.Axis.X) {
                double alongZ = (facing == net.minecraft.core.Direction.EAST) ? 1.0 - u : u;
                z = box.minZ + alongZ * (box.maxZ - box.minZ);
                x = (facing == net.minecraft.core.Direction.EAST) ? box.maxX + eps : box.minX - eps;
            } else {
                double alongX = (facing == net.minecraft.core.Direction.SOUTH) ? u : 1.0 - u;
                x = box.minX + alongX * (box.maxX - box.minX);
                z = (facing == net.minecraft.core.Direction.SOUTH) ? box.maxZ + eps : box.minZ - eps;
            }
            quad[i * 3] = x;
            quad[i * 3 + 1] = y;
            quad[i * 3 + 2] = z;
        }
        return quad;
    }

    // Cache of painting textures; unreadable ones are cached as null
    private static final java.util.Map<Identifier,
            NativeImage> PAINTINGS = new java.util.HashMap<>();

    /**
     * Loads a painting image once per identifier; absent resources and read failures are stored as
     * null, so they are not retried.
     */
    private static NativeImage paintingImage(Identifier tex) {
        if (PAINTINGS.containsKey(tex)) return PAINTINGS.get(tex);
        NativeImage img = null;
        try {
            java.util.Optional<net.minecraft.server.packs.resources.Resource> res =
                    Minecraft.getInstance().getResourceManager().getResource(tex);
            if (res.isPresent()) {
                try (java.io.InputStream is = res.get().open()) {
                    img = NativeImage.read(is);
                }
            }
        } catch (Exception e) {
            KenChameleon.LOGGER.debug("[Chameleon] Gemälde {} nicht lesbar: {}", tex, e.toString());
        }
        PAINTINGS.put(tex, img);
        return img;
    }

    /**
     * Integer mean of each channel over pixels with alpha of at least 40; red values 100 and 201
     * give 150. With no such pixel it returns 0, which the caller makes opaque black.
     */
    private static int averagePainting(NativeImage img) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getPixel(x, y);
                if ((c >>> 24) < 40) continue;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                n++;
            }
        return n == 0 ? 0 : (int) ((r / n) << 16) | (int) ((g / n) << 8) | (int) (b / n);
    }

    /**
     * Same averaging over the sprite's original image, but an empty result gives opaque grey
     * 0xFF888888.
     */
    private static int averageColor(net.minecraft.client.renderer.texture.SpriteContents contents) {
        NativeImage img =
                ((ken.chameleon.client.mixin.SpriteContentsAccessor) contents).chameleon$originalImage();
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < contents.height(); y++)
            for (int x = 0; x < contents.width(); x++) {
                int c = img.getPixel(x, y);
                if ((c >>> 24) < 40) continue;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                n++;
            }
        if (n == 0) return 0xFF888888;
        return (int) ((r / n) << 16) | (int) ((g / n) << 8) | (int) (b / n);
    }

    /**
     * Sprite contents of the last block texel sampled by texelFromFace; tickHover clears it each
     * tick.
     */
    private static net.minecraft.client.renderer.texture.SpriteContents hoverSprite;

    /**
     * Counts colours of the hovered sprite with alpha of at least 40, forcing alpha to full so
     * they merge by RGB, and returns up to 16 sorted by count, most frequent first. Returns null
     * without a sprite, for example after a painting sample.
     */
    public static int[] blockPalette() {
        if (hoverSprite == null) return null;
        NativeImage img =
                ((ken.chameleon.client.mixin.SpriteContentsAccessor) hoverSprite).chameleon$originalImage();
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int y = 0; y < hoverSprite.height(); y++)
            for (int x = 0; x < hoverSprite.width(); x++) {
                int c = img.getPixel(x, y);
                if ((c >>> 24) < 40) continue;
                counts.merge(c | 0xFF000000, 1, Integer::sum);
            }
        return counts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(16)
                .mapToInt(java.util.Map.Entry::getKey)
                .toArray();
    }



    /**
     * Redraws every cell of the grid image and uploads it.
     */
    private static void rebuildDisplay() {
        for (int y = 0; y < working.getHeight(); y += cellSize)
            for (int x = 0; x < working.getWidth(); x += cellSize)
                rebuildCell(x, y);
        displayTexture.upload();
    }

    // Each skin pixel becomes a 16x16 block in the grid texture, with cell and hover outlines
    private static void rebuildCell(int cx, int cy) {
        // Borders depend on the texel's place in its cell, so with cellSize 2 a border surrounds
        // the whole cell: texel (ix 1, iy 0) draws only the top row and right column.
        for (int iy = 0; iy < cellSize; iy++)
            for (int ix = 0; ix < cellSize; ix++) {
                int mx = cx + ix, my = cy + iy;
                if (mx >= working.getWidth() || my >= working.getHeight()) continue;
                int base = working.getPixel(mx, my);
                int darker = darken(base);
                // Fully transparent texels get no outline.
                boolean opaque = (base >>> 24) != 0;
                boolean hover = hrW > 0 && mx >= hrX && my >= hrY && mx < hrX + hrW && my < hrY + hrH;
                for (int py = 0; py < 16; py++)
                    for (int px = 0; px < 16; px++) {
                        boolean edge = (ix == 0 && px == 0) || (iy == 0 && py == 0)
                                || (ix == cellSize - 1 && px == 15) || (iy == cellSize - 1 && py == 15);
                        boolean hoverEdge = hover && ((mx == hrX && px == 0) || (my == hrY && py == 0)
                                || (mx == hrX + hrW - 1 && px == 15) || (my == hrY + hrH - 1 && py == 15));
                        // The white hover outline takes priority over the darkened cell border.
                        int out = base;
                        if (hoverEdge) out = 0xFFFFFFFF;
                        else if (edge && opaque) out = darker;
                        display.setPixel(mx * 16 + px, my * 16 + py, out);
                    }
            }
    }

    /**
     * Scales each RGB channel by GRID_DARKEN with truncation, keeping alpha.
     */
    private static int darken(int argb) {
        int a = argb & 0xFF000000;
        float f = GRID_DARKEN;
        int r = (int) (((argb >> 16) & 0xFF) * f);
        int g = (int) (((argb >> 8) & 0xFF) * f);
        int b = (int) ((argb & 0xFF) * f);
        return a | (r << 16) | (g << 8) | b;
    }

    /**
     * Face of the nearest hit from the last raycast, or null after a miss.
     */
    private static float[] hitFace;

    // Returns {u, v, t} of the nearest captured face hit by a ray from the camera
    private static float[] raycast(float dx, float dy, float dz) {
        float bestT = Float.MAX_VALUE;
        float[] best = null;
        hitFace = null;
        // Each face is split into triangles (0, 1, 2) and (0, 2, 3), and the smallest t over all
        // of them wins.
        for (float[] f : faces) {
            float[] h;
            h = tri(f, 0, 1, 2, dx, dy, dz);
            if (h != null && h[2] < bestT) { bestT = h[2]; best = h; hitFace = f; }
            h = tri(f, 0, 2, 3, dx, dy, dz);
            if (h != null && h[2] < bestT) { bestT = h[2]; best = h; hitFace = f; }
        }
        return best;
    }

    // Ray/triangle intersection (Moeller-Trumbore) with the ray starting at the origin
    private static float[] tri(float[] f, int i0, int i1, int i2, float dx, float dy, float dz) {
        float ax = f[i0 * 5], ay = f[i0 * 5 + 1], az = f[i0 * 5 + 2];
        float e1x = f[i1 * 5] - ax, e1y = f[i1 * 5 + 1] - ay, e1z = f[i1 * 5 + 2] - az;
        float e2x = f[i2 * 5] - ax, e2y = f[i2 * 5 + 1] - ay, e2z = f[i2 * 5 + 2] - az;
        // p is the cross product of the direction and e2; a determinant near zero means the ray
        // runs parallel to the triangle.
        float px = dy * e2z - dz * e2y, py = dz * e2x - dx * e2z, pz = dx * e2y - dy * e2x;
        float det = e1x * px + e1y * py + e1z * pz;
        if (Math.abs(det) < 1e-9f) return null;
        float inv = 1f / det;
        // The ray starts at the camera, which is the origin of the camera-relative faces, so the
        // vector from vertex a to the origin is just -a.
        float tx = -ax, ty = -ay, tz = -az;
        float u = (tx * px + ty * py + tz * pz) * inv;
        // u and v are barycentric weights; values outside the triangle reject the hit.
        if (u < 0 || u > 1) return null;
        float qx = ty * e1z - tz * e1y, qy = tz * e1x - tx * e1z, qz = tx * e1y - ty * e1x;
        float v = (dx * qx + dy * qy + dz * qz) * inv;
        if (v < 0 || u + v > 1) return null;
        float t = (e2x * qx + e2y * qy + e2z * qz) * inv;
        // Hits at or behind the camera are rejected.
        if (t <= 0) return null;
        // Texture coordinates are blended with the three barycentric weights w, u and v.
        float w = 1 - u - v;
        float uu = w * f[i0 * 5 + 3] + u * f[i1 * 5 + 3] + v * f[i2 * 5 + 3];
        float vv = w * f[i0 * 5 + 4] + u * f[i1 * 5 + 4] + v * f[i2 * 5 + 4];
        return new float[]{uu, vv, t};
    }
}
