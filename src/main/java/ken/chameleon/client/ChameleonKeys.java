/*
 * Declares the mod's fourteen key mappings in one shared category, each with a translation key and
 * a default key or mouse button. ALL gathers every mapping into one array so they can be handled
 * together.
 */
package ken.chameleon.client;

import com.mojang.blaze3d.platform.InputConstants;

import ken.chameleon.KenChameleon;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** Die Tastenbelegungen des Mods. */
public final class ChameleonKeys
{
    /**
     * Static initialisers run in textual order, so CATEGORY must stay above the mappings; a
     * mapping declared earlier would receive a null category.
     */
    public static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(KenChameleon.id("chameleon"));

    /**
     * Translation keys follow the pattern key.ken-chameleon.<name>; this one defaults to E.
     */
    public static final KeyMapping PAINT_MODE = new KeyMapping(
        "key.ken-chameleon.paint_mode", GLFW.GLFW_KEY_E, CATEGORY);
    /**
     * Defaults to X.
     */
    public static final KeyMapping PAINT_TOOL = new KeyMapping(
        "key.ken-chameleon.paint_tool", GLFW.GLFW_KEY_X, CATEGORY);
    /**
     * Uses the MOUSE input type with the left button code; without the type argument the button
     * code would be read as a keyboard key.
     */
    public static final KeyMapping PAINT_APPLY = new KeyMapping(
        "key.ken-chameleon.paint_apply", InputConstants.Type.MOUSE,
        GLFW.GLFW_MOUSE_BUTTON_LEFT, CATEGORY);
    /**
     * Defaults to C.
     */
    public static final KeyMapping SNAP_TOGGLE = new KeyMapping(
        "key.ken-chameleon.snap_toggle", GLFW.GLFW_KEY_C, CATEGORY);
    /**
     * Defaults to R.
     */
    public static final KeyMapping SNAP_ROTATE = new KeyMapping(
        "key.ken-chameleon.snap_rotate", GLFW.GLFW_KEY_R, CATEGORY);
    /** F: Pose-Rad. */
    public static final KeyMapping POSE_WHEEL = new KeyMapping(
        "key.ken-chameleon.pose_wheel", GLFW.GLFW_KEY_F, CATEGORY);
    /** H: Steuerungsfenster. */
    public static final KeyMapping CONTROLS = new KeyMapping(
        "key.ken-chameleon.controls", GLFW.GLFW_KEY_H, CATEGORY);

    /** M: In-Game-Menue. */
    public static final KeyMapping GAME_MENU = new KeyMapping(
        "key.ken-chameleon.game_menu", GLFW.GLFW_KEY_M, CATEGORY);
    /** G: Lobby wechseln. */
    public static final KeyMapping LOBBY_SWITCH = new KeyMapping(
        "key.ken-chameleon.lobby_switch", GLFW.GLFW_KEY_G, CATEGORY);

    /** B: Pinselgroesse. */
    public static final KeyMapping BRUSH_SIZE = new KeyMapping(
        "key.ken-chameleon.brush_size", GLFW.GLFW_KEY_B, CATEGORY);

    /** Q: Klonen. */
    public static final KeyMapping CLONE = new KeyMapping(
        "key.ken-chameleon.clone", GLFW.GLFW_KEY_Q, CATEGORY);
    /** P: Pfeifen. */
    public static final KeyMapping WHISTLE = new KeyMapping(
        "key.ken-chameleon.whistle", GLFW.GLFW_KEY_P, CATEGORY);
    /** L: Punktetafel. */
    public static final KeyMapping SCOREBOARD = new KeyMapping(
        "key.ken-chameleon.scoreboard", GLFW.GLFW_KEY_L, CATEGORY);
    /** Backslash: Foto-Modus. */
    public static final KeyMapping PHOTO = new KeyMapping(
        "key.ken-chameleon.photo", GLFW.GLFW_KEY_BACKSLASH, CATEGORY);

    /**
     * Must list each mapping declared above; one missing here is skipped by any code that loops
     * over ALL.
     */
    public static final KeyMapping[] ALL = {PAINT_MODE, PAINT_TOOL, PAINT_APPLY,
        SNAP_TOGGLE, SNAP_ROTATE, POSE_WHEEL, CONTROLS, GAME_MENU, LOBBY_SWITCH,
        BRUSH_SIZE, CLONE, WHISTLE, SCOREBOARD, PHOTO};

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ChameleonKeys() {}
}
