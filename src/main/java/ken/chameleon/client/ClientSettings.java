package ken.chameleon.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.util.Optional;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.mixin.KeyMappingAccessor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.lwjgl.glfw.GLFW;

/** Einmalige Client-Standards: Tastenbelegung und Bildschirmmodus. */
public final class ClientSettings
{
    private ClientSettings() {}

    private static final InputConstants.Key LEFT_CONTROL = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_CONTROL);
    private static final InputConstants.Key LEFT_SHIFT = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_SHIFT);

    /** Gewuenschte Vollbildaufloesung. */
    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;
    /** 260 entspricht "unbegrenzt" beim Bildratenlimit. */
    private static final int FRAMERATE_UNLIMITED = 260;
    /** Ziel-GUI-Skalierung. */
    private static final int GUI_SCALE = 3;

    /** 0 = Anzeige noch nicht eingestellt, 1 = wartet auf den GUI-Scale, 2 = fertig. */
    private static int stage;
    /** Ticks, die bereits auf die GUI-Skalierung gewartet wurde. */
    private static int waited;

    /**
     * Entfernt die Belegung der Debug-Tasten und legt Schleichen auf Strg,
     * Sprinten auf Shift.
     */
    public static void applyKeys(Options options)
    {
        // Debug-Tasten unbelegen.
        for (KeyMapping key : options.keyMappings)
        {
            // Both the default and the current key are cleared. Clearing only the current key
            // would let a reset to defaults bring the debug bindings back.
            if (key.getCategory() == KeyMapping.Category.DEBUG)
            {
                // Standardbelegung ueber den Mixin-Accessor setzen.
                ((KeyMappingAccessor) key).chameleon$setDefaultKey(InputConstants.UNKNOWN);
                key.setKey(InputConstants.UNKNOWN);
            }
        }
        // Schleichen auf Strg, Sprinten auf Shift.
        ((KeyMappingAccessor) options.keyShift).chameleon$setDefaultKey(LEFT_CONTROL);
        ((KeyMappingAccessor) options.keySprint).chameleon$setDefaultKey(LEFT_SHIFT);
        // Noch vorhandene Vanilla-Belegung umtauschen.
        if (options.keyShift.matches(LEFT_SHIFT) && options.keySprint.matches(LEFT_CONTROL))
        {
            // Swapped only while both still hold the vanilla layout, so bindings the player
            // changed are left alone.
            options.keyShift.setKey(LEFT_CONTROL);
            options.keySprint.setKey(LEFT_SHIFT);
        }
        // Rebuilds the key lookup after setKey. Without it the old keys keep firing.
        KeyMapping.resetMapping();
    }

    /**
     * Stufe 0 stellt den Vollbildmodus ein; danach wird bis zu 60 Ticks auf eine
     * ausreichende GUI-Skalierung gewartet, diese gesetzt und die Optionen
     * gespeichert. Wird vom Client-Tick getrieben.
     */
    public static void tickVideo(Minecraft mc)
    {
        // The stages run once per client session; stage 2 is final.
        if (stage == 2) return;

        Window window = mc.getWindow();
        if (stage == 0)
        {
            // The display is changed on the first tick, and the scale is checked from the next
            // tick on, once the window has resized.
            applyKeys(mc.options);
            applyDisplay(mc, window);
            stage = 1;
            return;
        }

        // Waits until the window allows scale 3, or gives up after 60 ticks (about 3 s) and sets
        // it anyway. waited only counts while the scale is still too small.
        if (window.calculateScale(0, false) >= GUI_SCALE || ++waited >= 60)
        {
            if (mc.options.guiScale().get() != GUI_SCALE)
            {
                mc.options.guiScale().set(GUI_SCALE);
            }
            // Also saves the fullscreen, VSync and frame-rate values set in applyDisplay.
            mc.options.save();
            stage = 2;
        }
    }

    /**
     * Waehlt den 1920x1080-Modus mit der hoechsten Bildwiederholrate, schaltet ins
     * Vollbild, VSync aus und die Bildrate auf unbegrenzt.
     */
    private static void applyDisplay(Minecraft mc, Window window)
    {
        Monitor monitor = window.findBestMonitor();
        if (monitor != null)
        {
            VideoMode best = null;
            for (VideoMode mode : monitor.videoModes())
            {
                if (mode.getWidth() != WIDTH || mode.getHeight() != HEIGHT) continue;
                // Among 1920x1080 modes the highest refresh rate wins; on a tie the first one
                // listed is kept.
                if (best == null || mode.getRefreshRate() > best.getRefreshRate()) best = mode;
            }
            if (best == null)
            {
                KenChameleon.LOGGER.warn("[Chameleon] Dieser Monitor kennt keinen {}x{}-Modus \u2014 Vollbild bleibt auf der nativen Aufl\u00f6sung.", WIDTH, HEIGHT);
            }
            else
            {
                window.setPreferredFullscreenVideoMode(Optional.of(best));
                window.changeFullscreenVideoMode();
            }
        }

        // toggleFullScreen flips the state, so it is called only when the window is not already
        // fullscreen.
        if (!window.isFullscreen()) window.toggleFullScreen();

        // In den Optionen festhalten.
        mc.options.fullscreen().set(window.isFullscreen());
        mc.options.enableVsync().set(false);
        mc.options.framerateLimit().set(FRAMERATE_UNLIMITED);
    }

}
