package ken.chameleon.client;

import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-seitiger Zustand nach dem Tod des Spielers.
 */
public final class DeathClient
{
    private DeathClient() {}

    /** Tod auf diesem Client. */
    public static boolean active;

    /** Verstecker leuchten lassen. */
    public static boolean glowVerstecker;

    /** Foto-Modus. */
    public static boolean photoMode;

    /** Duerfen Verstecker leuchten (tot, oder als Verstecker im Zuschau-Modus)? */
    public static boolean glowAllowed()
    {
        // A dead player may always see the glow. Otherwise it needs watch mode and being shown as
        // Verstecker; with no player this is false.
        if (active) return true;
        LocalPlayer me = Minecraft.getInstance().player;
        return Paint.watchMode && me != null && Verstecker.isRenderedAsVerstecker(me);
    }
}
