/*
 * Measures the player's actions within the current tutorial step on the client, turns them into a
 * 0 to 1 progress value, and reports the step to the server when it is complete. tick drives
 * everything: it clears tracking when the tutorial is inactive, calls reset when TutorialClient's
 * area or point differs from the tracked one, takes baselines on the first tick after a reset, and
 * on later ticks calls measure, announce and possibly report. progress, barText, wantedHint and
 * wantedTool read the same static counters and snapshots to give the fraction done, the German
 * objective text, the highlighted paint setting and the tool to select. After report sets
 * trackedPoint to -1, the next tick resets and tracks the point that TutorialClient holds by then.
 */
package ken.chameleon.client;

import java.util.Objects;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.block.ChameleonBlocks;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.model.PoseManager;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.TutorialSteps;
import ken.chameleon.network.TutorialPointPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Measures what the player has done within the current tutorial step, drives
 * the objective bar text and reports completed points.
 */
public final class TutorialProgress {
    /**
     * Only static members, so the class is never instantiated.
     */
    private TutorialProgress() {}

    /**
     * Degrees of camera turn needed, summed from yaw and pitch changes per tick.
     */
    private static final double LOOK_DEG = 720;
    /**
     * Horizontal distance in blocks, ignoring height.
     */
    private static final double WALK_BLOCKS = 24;
    /**
     * Number of onScroll calls with a nonzero amount, not the summed amount.
     */
    private static final int SCROLL_STEPS = 24;
    /**
     * Ticks spent sprinting, in any order.
     */
    private static final int SPRINT_TICKS = 120;
    /**
     * Absolute height change while spider-climbing, so moving down counts as well.
     */
    private static final double CLIMB_BLOCKS = 8;

    private static double look, walk;
    private static int scroll, sprint;
    private static double climb;
    /**
     * climbStarted marks the first climbing tick, whose height only becomes the baseline in
     * lastClimbY.
     */
    private static boolean climbStarted;
    private static double lastClimbY;
    /**
     * Previous tick's camera angles and position; set on the first tick after a reset so the first
     * delta is not measured from the previous step.
     */
    private static float lastYaw, lastPitch;
    private static double lastX, lastZ;
    /**
     * False after reset; tick then takes baselines and skips measuring for that tick.
     */
    private static boolean started;

    /**
     * The step being measured, -1 when none; comparing it with TutorialClient each tick detects a
     * step change.
     */
    private static int trackedArea = -1;
    private static int trackedPoint = -1;

    /**
     * Ticks spent off the corridor floor in area 2 point 0; SPOT_TICKS of them complete the step.
     */
    private static int spot;
    private static final int SPOT_TICKS = 40;
    // snapshots of the tool usage counters when a step starts
    private static int baseEraser, baseEraserAll, baseBucket, baseBucketAll, basePipetteTool, basePipetteAlt;

    private static final int BRUSH_TICKS = 32;
    /**
     * Plain eraser uses needed, counted as a change in Paint's counter with whole-part erasing
     * removed.
     */
    private static final int ERASER_TICKS = 16;
    private static final int BUCKET_USES = 3;
    private static final int PAINT_TOTAL = 64;
    // paint-along: painting blocks alternate with a colour change and a brush size change
    private static final int PAINT_BLOCKS = 3;
    /**
     * Brush counter increments needed to finish one painting stage.
     */
    private static final int PAINT_BLOCK_TICKS = 21;
    /**
     * Three painting stages at 0.3 and two setting changes at 0.05 add up to the full bar.
     */
    private static final float PAINT_BLOCK_SHARE = 0.3f, PAINT_STEP_SHARE = 0.05f;
    /**
     * paintStage runs from 0 to 5: even stages paint, stage 1 waits for a colour change and stage
     * 3 for a brush size change, compared against the values saved in paintColor and
     * paintBrushSize.
     */
    private static int paintStage, paintDone, paintColor, paintBrushSize;
    /**
     * Brush counter at the previous tick, so each tick adds only the new strokes.
     */
    private static int lastBrush;

    /**
     * lastPose keeps a pose that is held or repeated from being counted twice.
     */
    private static int poses;
    private static String lastPose;
    private static final int POSES = 4;
    private static final int WHISTLES = 3;
    /**
     * Counter values taken in reset; progress compares the live counters with them so only actions
     * in this step count.
     */
    private static int baseWhistles, baseClonesSet, baseClonesRemoved, basePixel;
    /**
     * pixelChanged latches once the cell size differs from basePixel; pixelPaint counts brush
     * strokes made only while it differs.
     */
    private static boolean pixelChanged;
    private static int pixelPaint, pixelLastBrush;
    /**
     * Set when the cell size is back at basePixel after at least 32 coarse strokes.
     */
    private static boolean pixelBack;
    private static int basePhotos;
    // watch mode has to be opened and the drone has to actually fly
    private static final double DRONE_FLY = 25;
    private static boolean sawWatch, sawDrone;
    // player movement while snapping is active
    private static boolean snapOn;
    private static double snapMovedXZ, snapMovedY;
    private static double lastSnapX, lastSnapY, lastSnapZ;
    private static final double SNAP_MOVE = 0.5, SNAP_LIFT = 0.25;
    // the movement lock has to be switched on and off again
    private static boolean lockOn;
    // snapshots of the rotation counters in both directions
    private static int rotBasePlus, rotBaseMinus;
    private static final int ROTATIONS = 4;
    /**
     * Latched when the brightness slider goes below or above zero.
     */
    private static boolean litDarker, litBrighter;

    // what was last shown in the bar, so a changed text plays the sound again
    private static String lastBar;

    /** Which paint setting the current step highlights. */
    public enum Hint {NONE, COLOR, SIZE, BIGPIXELS, BRIGHTNESS}

    /** Progress of the current step, from 0 to 1. */
    public static float progress() {
        // Example for case 3: snapping on and 0.25 blocks moved gives 0.5 + 0.125 = 0.625.
        if (trackedArea == 2) {
            return switch (trackedPoint) {
                case 0 -> Math.min(1, spot / (float) SPOT_TICKS);
                case 1 -> Math.min(1, poses / (float) POSES);
                case 2 -> Paint.mode ? 1 : 0;
                case 3 -> (snapOn ? 0.5f : 0)
                        + 0.25f * Math.min(1, (float) (snapMovedXZ / SNAP_MOVE))
                        + 0.25f * Math.min(1, (float) (snapMovedY / SNAP_LIFT));
                // Each direction fills half; 2 turns one way and 4 the other give 0.25 + 0.5 =
                // 0.75.
                case 4 -> 0.5f * Math.min(1, (SnapManager.rotations(1) - rotBasePlus) / (float) ROTATIONS)
                        + 0.5f * Math.min(1, (SnapManager.rotations(-1) - rotBaseMinus) / (float) ROTATIONS);
                // The second half needs the lock to have been seen on and to be off now.
                case 5 -> (lockOn ? 0.5f : 0) + (lockOn && !Paint.movementLocked ? 0.5f : 0);
                default -> 0;
            };
        }
        if (trackedArea == 3) {
            return switch (trackedPoint) {
                case 0 -> paintProgress();
                // plainBuckets is a float, so the division is not truncated; the whole-skin part
                // is an int capped at 1, so one use fills its quarter. Two plain fills give 0.75 *
                // 2/3 = 0.5.
                case 1 -> 0.75f * Math.min(1, plainBuckets() / BUCKET_USES)
                        + 0.25f * Math.min(1, Paint.usedBucketAll - baseBucketAll);
                case 2 -> 0.75f * Math.min(1, plainErase() / ERASER_TICKS)
                        + 0.25f * Math.min(1, Paint.usedEraserAll - baseEraserAll);
                // Half for the pipette tool itself, half for the alt-key picker.
                case 3 -> (Paint.usedPipette - Paint.usedPipetteAlt > basePipetteTool ? 0.5f : 0)
                        + (Paint.usedPipetteAlt > basePipetteAlt ? 0.5f : 0);
                // Example: grid changed and 16 strokes, not yet back gives 0.25 + 0.25 = 0.5.
                case 4 -> (pixelChanged ? 0.25f : 0) + 0.5f * Math.min(1, pixelPaint / 32f)
                        + (pixelBack ? 0.25f : 0);
                case 5 -> (litDarker ? 0.5f : 0) + (litBrighter ? 0.5f : 0);
                default -> 0;
            };
        }
        if (trackedArea == 4) {
            return switch (trackedPoint) {
                case 0 -> Math.min(1, (KenChameleonClient.whistles - baseWhistles) / (float) WHISTLES);
                case 1 -> (KenChameleonClient.clonesSet > baseClonesSet ? 0.5f : 0)
                        + (KenChameleonClient.clonesRemoved > baseClonesRemoved ? 0.5f : 0);
                case 2 -> PhotoCapture.taken > basePhotos ? 1 : 0;
                // Example: watch and drone seen, 12.5 blocks flown, still in watch mode gives 0.1
                // + 0.1 + 0.35 = 0.55; leaving watch mode adds the last 0.1.
                case 3 -> (sawWatch ? 0.1f : 0) + (sawDrone ? 0.1f : 0)
                        + 0.7f * Math.min(1, (float) (Freecam.flown / DRONE_FLY))
                        + (sawDrone && !Paint.watchMode ? 0.1f : 0);
                default -> 0;
            };
        }
        if (trackedArea == 5) {
            // share of the dummies found so far
            int total = Math.max(1, TutorialClient.dummies);
            return Math.min(1, TutorialClient.found / (float) total);
        }
        // Only area 1 remains; any other area yields 0.
        if (trackedArea != 1) return 0;
        return switch (trackedPoint) {
            case 0 -> (float) (0.5 * lookPart() + 0.5 * walkPart());
            case 1 -> Math.min(1, scroll / (float) SCROLL_STEPS);
            case 2 -> Math.min(1, sprint / (float) SPRINT_TICKS);
            // starting to climb already counts a quarter, the height does the rest
            case 3 -> climbStarted
                    ? Math.min(1, 0.25f + 0.75f * (float) (climb / CLIMB_BLOCKS)) : 0;
            default -> 0;
        };
    }

    /**
     * Capped at 1 so extra looking cannot make up for missing walking.
     */
    private static double lookPart() {
        return Math.min(1, look / LOOK_DEG);
    }

    private static double walkPart() {
        return Math.min(1, walk / WALK_BLOCKS);
    }

    /**
     * Adds the share of each finished stage, then the partial share of the painting stage in
     * progress. Example: paintStage 2 with paintDone 7 gives 0.3 + 0.05 + 0.3 * 7/21 = 0.45.
     */
    private static float paintProgress() {
        float done = 0;
        for (int i = 0; i < paintStage; i++) {
            done += i % 2 == 0 ? PAINT_BLOCK_SHARE : PAINT_STEP_SHARE;
        }
        if (paintStage % 2 == 0 && paintStage < PAINT_BLOCKS * 2) {
            done += PAINT_BLOCK_SHARE * Math.min(1, paintDone / (float) PAINT_BLOCK_TICKS);
        }
        return Math.min(1, done);
    }

    // bucket fills since the step start, not counting whole-skin fills
    private static float plainBuckets() {
        return Paint.usedBucket - Paint.usedBucketAll - baseBucket;
    }

    /**
     * Plain eraser uses since the step start, with whole-part erasing left out as in plainBuckets.
     */
    private static float plainErase() {
        return Paint.usedEraser - Paint.usedEraserAll - baseEraser;
    }

    /**
     * Objective bar text for the step, or null for none; reads TutorialClient's live area and
     * point, and announce compares it each tick to play a sound on change.
     */
    public static String barText() {
        if (!TutorialClient.active()) return null;
        int a = TutorialClient.area, p = TutorialClient.points;
        // Names only the missing half; when both or neither are done there is no text.
        if (a == 1 && p == 0) {
            boolean lookDone = lookPart() >= 1, walkDone = walkPart() >= 1;
            if (lookDone && !walkDone) return "WASD = LAUFEN";
            if (walkDone && !lookDone) return "MAUSBEWEGEN = UMSCHAUEN";
            return null;
        }
        if (a == 2) return switch (p) {
            case 1 -> "F GEDRÜCKT HALTEN = POSE (" + Math.min(poses, POSES) + "/" + POSES + ")";
            // Nothing until snapping is on, then the move prompt until SNAP_MOVE is reached, then
            // the up and down prompt.
            case 3 -> !snapOn ? null : snapMovedXZ < SNAP_MOVE
                    ? "IM SNAPPING WASD = BEWEGEN" : "LEERTASTE & STRG = HOCH UND RUNTER";
            case 4 -> {
                boolean plus = SnapManager.rotations(1) - rotBasePlus >= ROTATIONS;
                boolean minus = SnapManager.rotations(-1) - rotBaseMinus >= ROTATIONS;
                // Once one direction has its four turns, the text names the other.
                yield plus && !minus ? "SHIFT + R = ANDERSHERUM DREHEN"
                        : minus && !plus ? "R = DREHEN" : null;
            }
            case 5 -> Paint.movementLocked ? "X = ALLES DEAKTIVIEREN" : null;
            default -> null;
        };
        if (a == 3) {
            // Every area 3 step first asks to open the paint menu.
            if (!Paint.mode) return "E = VERSTECKERMENÜ";
            return switch (p) {
                case 0 -> paintStage == 1 ? "OBEN LINKS FARBE ÄNDERN"
                        : paintStage == 3 ? "OBEN LINKS DIE PINSELGRÖSSE ÄNDERN" : null;
                // The count is clamped at zero; after three plain fills the whole-skin prompt
                // follows.
                case 1 -> plainBuckets() < BUCKET_USES ? "EIMER = KÖRPERTEIL FÜLLEN ("
                        + (int) Math.max(0, plainBuckets()) + "/" + BUCKET_USES + ")"
                        : "SHIFT + EIMER = KOMPLETTER SKIN";
                case 2 -> plainErase() < ERASER_TICKS ? null : "SHIFT + LINKSKLICK = GANZES KÖRPERTEIL RADIEREN";
                case 3 -> Paint.usedPipette - Paint.usedPipetteAlt > basePipetteTool
                        ? "ALT HALTEN = SCHNELLFARBPICKER" : "PIPETTE = FARBE AUFNEHMEN";
                // Nothing until the grid changes, then the paint prompt until 32 strokes, then the
                // prompt to set it back.
                case 4 -> !pixelChanged ? null
                        : pixelPaint < 32 ? "JETZT MIT GROBEM RASTER AUF DICH MALEN"
                        : "HAKEN BEI GROSSE PIXEL WIEDER SETZEN";
                case 5 -> !litDarker ? "REGLER NACH LINKS = ALLES DUNKLER"
                        : !litBrighter ? "REGLER NACH RECHTS = ALLES HELLER" : null;
                default -> null;
            };
        }
        if (a == 4) return switch (p) {
            // The shown count is clamped between 0 and WHISTLES.
            case 0 -> "P = PFEIFEN (" + Math.min(WHISTLES, Math.max(0, KenChameleonClient.whistles - baseWhistles)) + "/" + WHISTLES + ")";
            case 1 -> KenChameleonClient.clonesSet > baseClonesSet
                    ? "SHIFT + Q = KLON LÖSCHEN" : "Q ODER KLON SYMBOL = KLON SETZEN";
            case 2 -> null;
            // Walks the drone sequence in order: open watch, start drone, fly, go back.
            case 3 -> !sawWatch ? "FERNGLAS = ZUSCHAUEN" : !sawDrone ? "DROHNE STARTEN"
                    : Freecam.flown < DRONE_FLY ? "MIT WASD DURCH DIE MAP FLIEGEN"
                    : "PINSEL SYMBOL ODER X = ZURÜCK";
            default -> null;
        };
        return null;
    }

    /** The hint the current step wants shown. */
    public static Hint wantedHint() {
        // Hints exist only in area 3 while the paint menu is open.
        if (!TutorialClient.active() || !Paint.mode || TutorialClient.area != 3) return Hint.NONE;
        return switch (TutorialClient.points) {
            case 0 -> paintStage == 1 ? Hint.COLOR : paintStage == 3 ? Hint.SIZE : Hint.NONE;
            // Highlighted before the grid is changed and again once 32 strokes are done; hidden
            // while painting in the coarse grid.
            case 4 -> pixelChanged && pixelPaint < 32 ? Hint.NONE : Hint.BIGPIXELS;
            case 5 -> Hint.BRIGHTNESS;
            default -> Hint.NONE;
        };
    }

    /** The tool the current step wants selected, or null when it is already active. */
    public static Paint.Tool wantedTool() {
        if (!TutorialClient.active()) return null;
        // A null case means no tool is wanted at this point of the step.
        Paint.Tool want = switch (TutorialClient.area) {
            case 2 -> switch (TutorialClient.points) {
                case 1 -> Paint.Tool.POSE;
                case 3 -> snapOn ? null : Paint.Tool.SNAP;
                case 5 -> Paint.movementLocked ? null : Paint.Tool.LOCK;
                default -> null;
            };
            case 3 -> !Paint.mode ? null : switch (TutorialClient.points) {
                // Brush during painting stages, none while a colour or size change is awaited.
                case 0 -> paintStage % 2 == 0 ? Paint.Tool.BRUSH : null;
                case 1 -> Paint.Tool.BUCKET;
                case 2 -> Paint.Tool.ERASER;
                case 3 -> Paint.usedPipette - Paint.usedPipetteAlt > basePipetteTool ? null : Paint.Tool.PIPETTE;
                case 4 -> pixelChanged && pixelPaint < 32 ? Paint.Tool.BRUSH : null;
                default -> null;
            };
            case 4 -> switch (TutorialClient.points) {
                case 0 -> KenChameleonClient.whistles - baseWhistles >= WHISTLES
                        ? null : Paint.Tool.WHISTLE;
                case 1 -> Paint.Tool.CLONE;
                case 2 -> Paint.Tool.CAMERA;
                case 3 -> !sawWatch ? Paint.Tool.WATCH_MENU
                        : !sawDrone ? Paint.Tool.FREECAM
                        : Freecam.flown >= DRONE_FLY ? Paint.Tool.BACK : null;
                default -> null;
            };
            default -> null;
        };
        // Also null when the wanted tool is already the selected one.
        return want == Paint.tool ? null : want;
    }

    /** Whether the given tutorial point has been reached, or the tutorial is not running. */
    public static boolean unlocked(int area, int pointIndex) {
        // Compares area first, then point. Example: at area 3 point 2, unlocked(2, 5) and
        // unlocked(3, 2) are true, unlocked(3, 3) is false.
        if (!TutorialClient.active()) return true;
        if (TutorialClient.area > area) return true;
        if (TutorialClient.area < area) return false;
        return TutorialClient.points >= pointIndex;
    }

    /** Whether unlocking is allowed; not during the movement lock step. */
    public static boolean canUnlock() {
        // False only at area 2 point 5.
        return !TutorialClient.active()
                || TutorialClient.area != 2 || TutorialClient.points != 5;
    }

    public static void onScroll(double amount) {
        // Counts only during area 1 point 1; scroll size does not matter.
        if (trackedArea == 1 && trackedPoint == 1 && amount != 0) scroll++;
    }

    /**
     * Clears the accumulators and snapshots every live counter; trackedArea, trackedPoint, lastBar
     * and lastStepKey are left alone.
     */
    public static void reset() {
        look = walk = 0;
        scroll = sprint = 0;
        climb = 0;
        climbStarted = false;
        spot = 0;
        poses = 0;
        lastPose = null;
        snapOn = false;
        snapMovedXZ = snapMovedY = 0;
        lockOn = false;
        // Rotation baselines, so turns made before this step do not count.
        rotBasePlus = SnapManager.rotations(1);
        rotBaseMinus = SnapManager.rotations(-1);
        paintStage = 0;
        paintDone = 0;
        // Starting values for the paint-along; measure replaces them after each finished painting
        // stage.
        paintColor = Paint.color;
        paintBrushSize = Paint.brushSize;
        lastBrush = Paint.usedBrush;
        baseEraser = Paint.usedEraser - Paint.usedEraserAll;
        baseEraserAll = Paint.usedEraserAll;
        baseBucket = Paint.usedBucket - Paint.usedBucketAll;
        baseBucketAll = Paint.usedBucketAll;
        basePipetteTool = Paint.usedPipette - Paint.usedPipetteAlt;
        basePipetteAlt = Paint.usedPipetteAlt;
        baseWhistles = KenChameleonClient.whistles;
        baseClonesSet = KenChameleonClient.clonesSet;
        baseClonesRemoved = KenChameleonClient.clonesRemoved;
        // Cell size at the step start, which the big-pixel step compares against.
        basePixel = Paint.cellSize();
        basePhotos = PhotoCapture.taken;
        pixelChanged = false;
        pixelPaint = 0;
        pixelLastBrush = Paint.usedBrush;
        pixelBack = false;
        litDarker = litBrighter = false;
        sawWatch = sawDrone = false;
        started = false;
    }

    public static void tick(Minecraft mc, LocalPlayer p) {
        if (!TutorialClient.active()) {
            trackedArea = -1;
            trackedPoint = -1;
            lastBar = null;
            // On the next activation announce treats the step as new and skips the bar-change
            // check.
            lastStepKey = -1;
            return;
        }
        // Also fires after report set trackedPoint to -1, so the same point is reset and measured
        // afresh if TutorialClient.points has not moved on yet.
        if (trackedArea != TutorialClient.area || trackedPoint != TutorialClient.points) {
            trackedArea = TutorialClient.area;
            trackedPoint = TutorialClient.points;
            reset();
        }
        TutorialSteps.Step step = TutorialSteps.get(trackedArea, trackedPoint);
        // Points without a step definition are neither measured nor announced.
        if (step == null) return;
        // The first tick after a reset only takes baselines and announces; nothing is measured or
        // reported.
        if (!started) {
            started = true;
            lastYaw = OrbitCamera.yaw();
            lastPitch = OrbitCamera.pitch();
            lastX = p.getX();
            lastZ = p.getZ();
            announce(mc);
            return;
        }
        measure(mc, p);
        announce(mc);
        // Reports once the computed fraction is full.
        if (progress() >= 1) report(trackedPoint);
    }

    /**
     * Updates the counters of the tracked step; each area branch returns, so only one area's state
     * changes per tick.
     */
    private static void measure(Minecraft mc, LocalPlayer p) {
        if (trackedArea == 2) {
            // counts ticks spent off the corridor floor
            if (trackedPoint == 0 && !onCorridorFloor(p)) spot++;
            if (trackedPoint == 3 && SnapManager.active()) {
                // The first active tick only records the position, so movement before snapping is
                // not counted.
                if (!snapOn) {
                    snapOn = true;
                } else {
                    double sx = p.getX() - lastSnapX, sz = p.getZ() - lastSnapZ;
                    snapMovedXZ += Math.sqrt(sx * sx + sz * sz);
                    // Vertical movement only counts after the horizontal target, matching the
                    // order of the bar texts.
                    if (snapMovedXZ >= SNAP_MOVE) {
                        snapMovedY += Math.abs(p.getY() - lastSnapY);
                    }
                }
                lastSnapX = p.getX();
                lastSnapY = p.getY();
                lastSnapZ = p.getZ();
            }
            // Latched; the second half of progress needs the lock off again.
            if (trackedPoint == 5 && Paint.movementLocked) lockOn = true;
            if (trackedPoint == 1) {
                String pose = PoseManager.active();
                // Releasing a pose leaves lastPose unchanged. Example: A, none, A counts one; A,
                // B, A counts three.
                if (pose != null && !pose.equals(lastPose)) {
                    lastPose = pose;
                    poses++;
                }
            }
            return;
        }
        if (trackedArea == 3) {
            if (trackedPoint == 4) {
                // pixelLastBrush updates every tick, so strokes at the base cell size are never
                // counted later.
                int strokes = Paint.usedBrush - pixelLastBrush;
                pixelLastBrush = Paint.usedBrush;
                if (Paint.cellSize() != basePixel) {
                    pixelChanged = true;
                    if (strokes > 0) pixelPaint += strokes;
                } else if (pixelChanged && pixelPaint >= 32) {
                    pixelBack = true;
                }
            }
            if (trackedPoint == 5) {
                // Latches the direction of the slider's sign; zero changes nothing.
                if (Paint.brightness < 0) litDarker = true;
                else if (Paint.brightness > 0) litBrighter = true;
            }
            if (trackedPoint == 0) {
                // The delta is taken every tick, even in setting stages, so strokes there do not
                // count toward the next painting stage.
                int delta = Paint.usedBrush - lastBrush;
                lastBrush = Paint.usedBrush;
                if (paintStage % 2 == 0) {
                    if (delta > 0) paintDone += delta;
                    // After 21 brush increments the stage ends; the current colour and size are
                    // saved so the next odd stage waits for a change from them.
                    if (paintDone >= PAINT_BLOCK_TICKS) {
                        paintDone = 0;
                        paintStage++;
                        paintColor = Paint.color;
                        paintBrushSize = Paint.brushSize;
                    }
                } else if (paintStage == 1 && Paint.color != paintColor) {
                    paintStage++;
                } else if (paintStage == 3 && Paint.brushSize != paintBrushSize) {
                    paintStage++;
                }
            }
            return;
        }
        if (trackedArea == 4) {
            // Both flags latch and are cleared only by reset.
            if (Paint.watchMode) sawWatch = true;
            if (Freecam.active()) sawDrone = true;
            // flight before the drone has been started does not count
            if (!sawDrone) Freecam.flown = 0;
            return;
        }
        if (trackedArea != 1) return;
        switch (trackedPoint) {
            case 0 -> {
                // The yaw change is wrapped to at most 180 degrees, so turning from 350 to 10 adds
                // 20, not 340.
                float yaw = OrbitCamera.yaw(), pitch = OrbitCamera.pitch();
                look += Math.abs(Mth.wrapDegrees(yaw - lastYaw)) + Math.abs(pitch - lastPitch);
                lastYaw = yaw;
                lastPitch = pitch;
                // Horizontal distance only; jumping and falling add nothing.
                double dx = p.getX() - lastX, dz = p.getZ() - lastZ;
                walk += Math.sqrt(dx * dx + dz * dz);
                lastX = p.getX();
                lastZ = p.getZ();
            }
            case 2 -> {
                // One per tick the player sprints.
                if (p.isSprinting()) sprint++;
            }
            case 3 -> {
                boolean climbing = KenChameleonClient.isSpiderClimbing();
                // The first climbing tick only sets the baseline; later ones add absolute height
                // change. After a pause, the next climbing tick measures from the last height seen
                // while climbing.
                if (climbing && !climbStarted) {
                    climbStarted = true;
                    lastClimbY = p.getY();
                } else if (climbing) {
                    climb += Math.abs(p.getY() - lastClimbY);
                    lastClimbY = p.getY();
                }
            }
            default -> {}
        }
    }

    /** -1 while no step is tracked; otherwise area * 100 + point of the last announced step. */
    private static int lastStepKey = -1;

    /**
     * Plays the chat sound whenever a new step starts or the objective bar
     * text changes.
     */
    private static void announce(Minecraft mc) {
        // The key packs the step as area * 100 + point, so area 3 point 2 becomes 302.
        String bar = barText();
        int key = trackedArea * 100 + trackedPoint;
        boolean stepChanged = key != lastStepKey;
        // Needs an earlier announcement; with no earlier step, stepChanged alone decides.
        boolean barChanged = lastStepKey >= 0 && !Objects.equals(bar, lastBar);
        lastStepKey = key;
        lastBar = bar;
        // Without a level or player the state is still updated, but no sound plays.
        if ((stepChanged || barChanged)
                && mc.level != null && mc.player != null) {
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    ChameleonSounds.CHAT, SoundSource.MASTER, 0.56f, 1f, false);
        }
    }

    /** Whether the player stands on air or on one of the corridor's floor blocks. */
    private static boolean onCorridorFloor(LocalPlayer p) {
        // Samples 0.1 below the feet to hit the block the player stands on.
        BlockState below = p.level().getBlockState(
                BlockPos.containing(p.getX(), p.getY() - 0.1, p.getZ()));
        // Air is accepted, so being mid-jump does not count as leaving the floor.
        return below.isAir() || below.is(Blocks.COAL_BLOCK) || below.is(Blocks.STRIPPED_PALE_OAK_WOOD)
                // stair variants of the same floor blocks
                || below.is(ChameleonBlocks.COAL_BLOCK_STAIRS)
                || below.is(ChameleonBlocks.STRIPPED_PALE_OAK_WOOD_STAIRS);
    }

    private static void report(int point) {
        // If the payload cannot be sent, trackedPoint stays, so the next tick tries again while
        // progress is full.
        if (!ClientPlayNetworking.canSend(TutorialPointPayload.TYPE)) return;
        ClientPlayNetworking.send(new TutorialPointPayload(point));
        // forces a reset on the next tick
        trackedPoint = -1;
    }
}
