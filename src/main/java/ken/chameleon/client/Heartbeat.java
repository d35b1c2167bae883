package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.KenChameleon;
import ken.chameleon.game.Sucher;
import ken.chameleon.game.Verstecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Herzschlag fuer Verstecker: kommt ein Sucher naeher als {@link #FAR} Bloecke,
 * schlaegt das Herz (zweistufig, Lub-Dub) je nach Naehe schneller und lauter,
 * und eine rote Vignette blendet sich vom Bildrand her ein.
 */
public final class Heartbeat
{
    private Heartbeat() {}

    /** Ab dieser Entfernung still; ab {@link #NEAR} Bloecken volle Intensitaet. */
    private static final double FAR = 10.0;
    private static final double NEAR = 1.5;
    /** Herzschlagperiode in Sekunden (ruhig -> hektisch). */
    private static final float SLOW_PERIOD = 1.3f;
    private static final float FAST_PERIOD = 0.35f;
    /** Lautstaerke ruhig -> hektisch. */
    private static final float MIN_VOL = 0.06f;
    private static final float MAX_VOL = 0.75f;
    /** Abstand des DUB nach dem LUB als Anteil der Periode. */
    private static final float LUB_DUB = 0.28f;
    /** Maximale Deckkraft der Vignette. */
    private static final float VIGNETTE_MAX = 0.55f;

    private static final Identifier VIGNETTE = KenChameleon.id("heartbeat_vignette");
    private static boolean texReady;

    /** Intensitaet 0 (ruhig) .. 1 (Alarm), geglaettet (von {@link #tick}). */
    private static float intensity;
    /** Sekunden bis zum naechsten LUB. */
    private static float beatClock;
    /** Sekunden bis zum DUB; negativ = nichts ansteht. */
    private static float outClock = -1f;
    /** 0..1, beim Schlag auf 1 gesetzt, klingt pro Tick ab. */
    private static float pulse;

    /**
     * Berechnet die Intensitaet aus der Entfernung zum naechsten Sucher und
     * spielt die Herzschlag-Sounds. Gezeichnet wird in {@link #render}.
     */
    public static void tick(Minecraft mc, LocalPlayer player)
    {
        // Dead or absent: intensity drops to 0 at once, with no fade-out.
        if (mc.level == null || !player.isAlive() || DeathClient.active)
        {
            intensity = 0f;
            return;
        }

        double nearest = Double.MAX_VALUE;
        for (AbstractClientPlayer other : mc.level.players())
        {
            // The player's own entity is skipped; only Sucher players count.
            if (other.getId() == player.getId() || !Sucher.is(other)) continue;
            nearest = Math.min(nearest, other.distanceTo(player));
        }
        // Linear from 0 at FAR to 1 at NEAR, and closer than NEAR stays 1. Example: 5.75 blocks
        // gives (10 - 5.75) / 8.5 = 0.5. With no Sucher, nearest stays at MAX_VALUE and the result
        // is 0.
        float target = nearest > FAR ? 0f
            : (float) ((FAR - Math.max(nearest, NEAR)) / (FAR - NEAR));
        // Geglaettet an das Ziel annaehern.
        intensity += (target - intensity) * 0.25f;
        // The pulse decays by 15% per tick, to about 0.2 after 10 ticks.
        pulse *= 0.85f;
        if (intensity < 0.02f)
        {
            // Clocks are reset so the first LUB plays right away when a Sucher comes close again.
            beatClock = 0f;
            outClock = -1f;
            return;
        }

        // One tick at 20 ticks per second.
        float dt = 0.05f;
        // Example: intensity 0.5 gives a period of 0.825 s and a volume of 0.405.
        float period = Mth.lerp(intensity, SLOW_PERIOD, FAST_PERIOD);
        float vol = Mth.lerp(intensity, MIN_VOL, MAX_VOL);
        // 1. LUB am Perioden-Anfang.
        beatClock -= dt;
        if (beatClock <= 0f)
        {
            // UI-Sound: ortsunabhaengig.
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ChameleonSounds.HEART_IN, 1.0f, vol));
            // The DUB follows at 28% of the period; at the fastest period that is 0.098 s, about
            // two ticks.
            outClock = period * LUB_DUB;
            beatClock = period;
            pulse = 1f;
        }
        // 2. DUB nach LUB_DUB * Periode.
        if (outClock >= 0f)
        {
            outClock -= dt;
            // outClock goes negative after the DUB fires, so it plays once per beat.
            if (outClock < 0f)
            {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ChameleonSounds.HEART_OUT, 1.0f, vol));
            }
        }
    }

    /**
     * Zeichnet die Vignette ueber den ganzen Bildschirm, nur fuer Verstecker und
     * nur bei spuerbarer Intensitaet.
     */
    public static void render(GuiGraphicsExtractor g)
    {
        Minecraft mc = Minecraft.getInstance();
        // tick computes intensity for any player; only Verstecker get the overlay.
        if (mc.player == null || !Verstecker.isRenderedAsVerstecker(mc.player)
            || intensity < 0.02f)
        {
            return;
        }

        ensureTexture(mc);

        // The pulse raises the opacity by up to a third. At full intensity, alpha is 0.55 on the
        // beat and 0.41 between beats.
        float alpha = intensity * VIGNETTE_MAX * (0.75f + 0.25f * pulse);
        int a = (int) (Mth.clamp(alpha, 0f, 1f) * 255);
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The white tint leaves the texture colour unchanged, so only alpha scales it. The 256x256
        // texture is stretched over the whole GUI.
        g.blit(RenderPipelines.GUI_TEXTURED, VIGNETTE, 0, 0, 0f, 0f, w, h, 256, 256,
            256, 256, (a << 24) | 0x00FFFFFF);
    }

    /**
     * Erzeugt die Vignettentextur einmalig: innen transparent, zum Rand hin
     * zunehmend dunkelrot.
     */
    private static void ensureTexture(Minecraft mc)
    {
        if (texReady) return;
        // The flag is set before the image is built, so the texture is created only once.
        texReady = true;

        final double RING = 0.55, SPAN = 0.75;
        int d = 256;
        NativeImage img = new NativeImage(d, d, false);
        for (int y = 0; y < d; y++)
        {
            for (int x = 0; x < d; x++)
            {
                // Pixel centres map to -1..1, so dist is 1 at the middle of an edge and about 1.41
                // at a corner.
                double ux = (x - (d - 1) / 2.0) / ((d - 1) / 2.0);
                double uy = (y - (d - 1) / 2.0) / ((d - 1) / 2.0);
                double dist = Math.sqrt(ux * ux + uy * uy);
                // Fully transparent inside radius 0.55 and fully opaque only from 1.3, which is
                // reached in the corners only. The middle of an edge gets t = 0.6, giving m = 91.
                double t = Mth.clamp((dist - RING) / SPAN, 0.0, 1.0);
                int m = (int) (t * t * 255);
                int rgb = 0xB01010; // dunkles Tiefrot
                img.setPixel(x, y, (m << 24) | rgb);
            }
        }
        // Registered under VIGNETTE, the id that render draws with.
        mc.getTextureManager().register(VIGNETTE, new DynamicTexture(
            () -> "chameleon_heart_vignette", img));
    }
}
