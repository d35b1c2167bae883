package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;

import ken.chameleon.ChameleonSounds;
import ken.chameleon.KenChameleon;
import ken.chameleon.client.gui.GuiStyle;
import ken.chameleon.client.gui.Polaroid;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Verstecker;
import ken.chameleon.network.GameActionPayload;
import ken.chameleon.network.PhotoPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Foto-Kamera des Versteckers:
 *
 *  1. **Aufnahme:** [request] startet den Fokus-Sound, nach <b>7 Ticks</b> beginnt der
 *     Foto-Modus, nach weiteren <b>2 Frames</b> wird ein Vollbild-Screenshot gemacht,
 *     auf 480×360 verkleinert und in Teilen an den Server geschickt.
 *  2. **Einwurf:** Das Foto erscheint groß in der Bildschirmmitte, schrumpft in die
 *     rechte untere Ecke (Ease-Out-Cubic) und gleitet dann nach rechts hinaus.
 *
 * Sonderfall Geist: ohne aktiven Foto-Modus wird dieser erst beim Server angefragt;
 * im Foto-Modus wird nach der Aufnahme der Foto-Modus erneut gemeldet.
 */
public final class PhotoCapture {
    /**
     * Static-only holder; all capture and fly-in state is kept in the static fields below.
     */
    private PhotoCapture() {}

    public static final int W = 480, H = 360;

    private static final int FOCUS_TICKS = 7;
    private static final float FLASH = 0.34f;       // Blitz-Verblassen (Sekunden)

    // Einwurf-Keyframes (Sekunden nach der Aufnahme)
    private static final float SHRINK_FROM = 0.85f, SHRINK_TO = 1.7f;
    private static final float HOLD_TO = 2.3f, OUT_TO = 2.9f;
    private static final int BASE_W = 160;

    /** Foto-Modus aktiv, bis der Screenshot vorliegt. */
    private static boolean capturing;

    /** Fokus-Ticks bis zum Foto-Modus; Frames bis zur Aufnahme, –1 = ruhend. */
    private static int focusLeft, frames = -1;

    /** Startzeit (Sekunden, GuiStyle.clock) des laufenden Einwurfs; –1 = kein Einwurf. */
    private static float animStart = -1f;
    private static Identifier shot; // das frische Foto (Textur "photo_own")
    private static String owner = "";

    /** Anzahl aufgenommener Fotos. */
    public static int taken = 0;

    /** Wird nach der nächsten Aufnahme einmal ausgeführt. */
    private static Runnable after;

    public static boolean capturing() {
        return capturing;
    }

    /** Auslösen. Ignoriert, solange schon eine Aufnahme läuft. */
    public static void request() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.gui.screen() != null) return;
        // focusLeft > 0 (focusing) and frames >= 0 (photo mode until the shot) together act as the
        // busy flag, so a second trigger during either phase is dropped.
        if (focusLeft > 0 || frames >= 0) return; // schon unterwegs
        if (DeathClient.active) {
            // Ghost without photo mode only asks the server for it and takes no photo; in photo
            // mode the shot runs and the action is sent again afterwards through after.
            if (!DeathClient.photoMode) {
                sendPhotoMode();
            } else {
                after = PhotoCapture::sendPhotoMode;
                owner = p.getName().getString();
                focusLeft = FOCUS_TICKS;
                play(mc, ChameleonSounds.CAMERA_FOCUS, 1f);
            }
            return;
        }
        if (!Verstecker.isRenderedAsVerstecker(p) || DeathClient.active) return;
        if (Freecam.active() || Paint.watchMode) {
            mc.gui.hud.setOverlayMessage(Component
                    .literal("\u00a77Aus der Drohne gibt es kein Foto - zeig dein eigenes Versteck."), false);
            return;
        }

        focusLeft = FOCUS_TICKS;
        owner = p.getName().getString();
        play(mc, ChameleonSounds.CAMERA_FOCUS, 1f);
    }

    /** Meldet dem Server die Foto-Modus-Aktion. */
    private static void sendPhotoMode() {
        if (ClientPlayNetworking.canSend(GameActionPayload.TYPE))
            ClientPlayNetworking.send(GameActionPayload.simple(GameActionPayload.PHOTO_MODE));
    }

    public static void tick(Minecraft mc) {
        if (focusLeft > 0) {
            // Pre-decrement: with FOCUS_TICKS = 7 the seventh tick call switches the photo mode
            // on.
            if (--focusLeft == 0) {
                capturing = true;
                // The shot comes three tick calls later (2 -> 1 -> 0 -> shoot), so the photo mode
                // has been on screen before the screenshot.
                frames = 2; // Puffer, bis der Foto-Modus gerendert ist
            }
            return;
        }
        if (frames > 0) {
            frames--;
            return;
        }
        if (frames == 0) {
            // Reset before shooting so later ticks do not fire again while the screenshot callback
            // is still pending.
            frames = -1;
            shoot(mc);
        }
    }

    private static void shoot(Minecraft mc) {
        Screenshot.takeScreenshot(mc.gameRenderer.mainRenderTarget(), full -> {
            // Cleared first so the photo mode ends even if shrinking, packing or uploading throws;
            // full is closed in finally, but small is passed to the texture and not closed here.
            capturing = false;
            try {
                NativeImage small = ScreenshotCapture.shrink(full, W, H);
                byte[] blob = MapImages.pack(small);
                upload(blob);
                // Always the same id, so each new shot replaces the previous own-photo texture.
                shot = KenChameleon.id("photo_own");
                mc.getTextureManager().register(shot,
                        new DynamicTexture(
                                () -> "chameleon_photo_own", small));
                animStart = GuiStyle.clock();
                taken++;
                play(mc, ChameleonSounds.CAMERA_CAPTURE, 1f);
                // after is cleared before it runs, so it runs exactly once per shot.
                if (after != null) {
                    Runnable runme = after;
                    after = null;
                    runme.run();
                }
            } finally {
                full.close();
            }
        });
    }

    /** Das Foto in PhotoPayload-Teilen an den Server schicken. */
    private static void upload(byte[] blob) {
        if (!ClientPlayNetworking.canSend(PhotoPayload.TYPE)) return;
        int per = PhotoPayload.CHUNK;
        // Ceiling division with at least one part, so an empty blob still sends one empty part;
        // 60000 bytes become parts of 28000, 28000 and 4000.
        int total = Math.max(1, (blob.length + per - 1) / per);
        for (int i = 0; i < total; i++) {
            int off = i * per, len = Math.min(per, blob.length - off);
            byte[] part = new byte[len];
            System.arraycopy(blob, off, part, 0, len);
            ClientPlayNetworking.send(new PhotoPayload("", i, total, part));
        }
    }

    // ------------------------------------------------------- Einwurf-Rendering

    /**
     * Blitz und Einwurf des frischen Fotos als 2D-Overlay.
     */
    public static void render(GuiGraphicsExtractor g) {
        if (animStart < 0) return;
        float t = GuiStyle.clock() - animStart;
        // Once past OUT_TO the fly-in ends, and render draws nothing until the next shot.
        if (t > OUT_TO) { animStart = -1f; return; }
        int sw = g.guiWidth(), sh = g.guiHeight();

        // Blitz direkt nach der Aufnahme
        if (t < FLASH) {
            float k = 1f - (t / FLASH);
            // Alpha falls off quadratically: 245 at t = 0, about 61 halfway through FLASH (k =
            // 0.5).
            g.fill(0, 0, sw, sh, (Math.round(245 * k * k) << 24) | 0xFFFFFF);
        }

        // Start: Bildschirmmitte; Ziel: rechte untere Ecke
        float cardH = Polaroid.height(BASE_W);
        // The card starts filling at most 44 % of the width and 66 % of the height; the end scale
        // is capped at 0.6 but never exceeds the start, so the card never grows while shrinking.
        float startScale = Math.min(sw * 0.44f / BASE_W, sh * 0.66f / cardH);
        float endScale = Math.min(startScale, 0.6f);
        float cxStart = sw / 2f;
        float cyStart = sh / 2f;
        // The end position leaves a 16-pixel margin to the right and bottom edges at the end
        // scale.
        float cxEnd = sw - 16f - endScale * BASE_W / 2f;
        float cyEnd = sh - 16f - endScale * cardH / 2f;
        float e = ease(t, SHRINK_FROM, SHRINK_TO);
        float scale = startScale + (endScale - startScale) * e;
        float cx = cxStart + (cxEnd - cxStart) * e, cy = cyStart + (cyEnd - cyStart) * e;
        float rot = -0.05f * e;
        // Fade-in over the first 0.12 seconds.
        float alpha = Math.min(1f, t / 0.12f);

        if (t > HOLD_TO) { // nach rechts hinausgleiten und ausblenden
            float k = (t - HOLD_TO) / (OUT_TO - HOLD_TO);
            float k2 = k * k;
            // At k = 1 the card has moved one card width plus 60 pixels to the right, which puts
            // its left edge 44 pixels past the screen edge.
            cx += k2 * (BASE_W * endScale + 60);
            alpha = 1f - k;
        }

        var m = g.pose();
        // Translate, rotate, then scale, so rotation and scaling happen about the card centre; the
        // push/pop keeps the transform local to this card.
        m.pushMatrix();
        m.translate(cx, cy);
        m.rotate(rot);
        m.scale(scale, scale);
        Polaroid.draw(g, GuiStyle.font(), shot, W, H, owner,
                -BASE_W / 2, Math.round(-cardH / 2f), BASE_W, 0, alpha);
        m.popMatrix();
    }

    /** Ease-Out-Cubic von 0 bei {@code from} bis 1 bei {@code to}. */
    private static float ease(float t, float from, float to) {
        // Clamped, so the value is 0 before from and 1 after to; halfway (x = 0.5) it gives 0.875.
        float x = Math.max(0f, Math.min(1f, (t - from) / (to - from)));
        float inv = 1f - x;
        return 1f - inv * inv * inv;
    }

    private static void play(Minecraft mc, SoundEvent snd, float vol) {
        // Without a level or player there is no sound.
        if (mc.level != null && mc.player != null)
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    snd, SoundSource.PLAYERS, vol, 1f, false);
    }

    /** Foto-Modus und Einwurf verwerfen. */
    public static void clear() {
        // taken and owner are kept.
        focusLeft = 0;
        frames = -1;
        capturing = false;
        animStart = -1f;
        shot = null;
        after = null;
    }

}
