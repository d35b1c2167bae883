package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;

import ken.chameleon.network.MapImagePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/**
 * Vorschaubild einer Karte: ein Vollbild-Screenshot wird auf 320×180 verkleinert
 * und in Teilen als {@link MapImagePayload} an den Server geschickt.
 */
public final class ScreenshotCapture {
    private ScreenshotCapture() {
    }

    private static String pending; // Zielkarte; null = ruhend
    private static int delay;
    private static boolean capturing;

    /** Aufnahme anfordern; ignoriert, solange schon eine aussteht. */
    public static void request(String map) {
        // pending doubles as the busy flag; while it is set, new requests are ignored.
        if (pending != null) return;
        pending = map;
        // The shot comes on the third tick call (2 -> 1 -> 0 -> shoot).
        delay = 2; // zwei Ticks warten vor der Aufnahme
        capturing = true;
    }

    /** Ob gerade eine Aufnahme angefordert ist oder läuft. */
    public static boolean capturing() {
        return capturing;
    }

    public static void tick(Minecraft mc) {
        if (pending == null) return;
        if (delay > 0) {
            delay--;
            return;
        }
        String map = pending;
        // Cleared before the screenshot, so a new request is possible while the callback is
        // pending; capturing stays true until the callback runs.
        pending = null;
        Screenshot.takeScreenshot(mc.gameRenderer.mainRenderTarget(), full -> {
            // A request made meanwhile is still pending and keeps capturing on.
            capturing = pending != null;
            try {
                byte[] blob = MapImages.pack(shrink(full, 320, 180));
                upload(map, blob);
            } finally {
                full.close();
            }
        });
    }

    /**
     * Verkleinert {@code src} auf {@code outW x outH}: mittiger Ausschnitt im Zielseitenverhältnis,
     * jeder Zielpixel ist der Mittelwert seines Quellbereichs.
     */
    public static NativeImage shrink(NativeImage src, int outW, int outH) {
        int sw = src.getWidth(), sh = src.getHeight();
        // größter mittiger Ausschnitt im Seitenverhältnis des Ziels
        int cw = sw, ch = Math.round(sw * ((float) outH / outW));
        if (ch > sh) {
            ch = sh;
            cw = Math.round(sh * ((float) outW / outH));
        }
        int ox = (sw - cw) / 2, oy = (sh - ch) / 2;

        NativeImage out = new NativeImage(outW, outH, false);
        for (int y = 0; y < outH; y++) {
            int y0 = oy + y * ch / outH;
            // At least one source row (and column below) per output pixel, even when the crop is
            // smaller than the target.
            int y1 = Math.max(y0 + 1, oy + (y + 1) * ch / outH);
            for (int x = 0; x < outW; x++) {
                int x0 = ox + x * cw / outW;
                int x1 = Math.max(x0 + 1, ox + (x + 1) * cw / outW);
                long r = 0, g = 0, b = 0;
                int n = 0;
                for (int sy = y0; sy < y1; sy++) {
                    for (int sx = x0; sx < x1; sx++) {
                        int argb = src.getPixel(sx, sy);
                        r += (argb >>> 16) & 0xFF;
                        g += (argb >>> 8) & 0xFF;
                        b += argb & 0xFF;
                        n++;
                    }
                }
                n = Math.max(1, n);
                // Plain per-channel average; source alpha is ignored and the output is always
                // opaque.
                out.setPixel(x, y, 0xFF000000 | ((int) (r / n) << 16) | ((int) (g / n) << 8) | (int) (b / n));
            }
        }
        return out;
    }

    /** Schickt das Bild in Teilen an den Server. */
    private static void upload(String map, byte[] blob) {
        if (!ClientPlayNetworking.canSend(MapImagePayload.TYPE)) return;
        int per = MapImagePayload.CHUNK;
        // Parts of 28000 bytes, with at least one part even for an empty blob.
        int total = Math.max(1, (blob.length + per - 1) / per);
        for (int i = 0; i < total; i++) {
            int off = i * per, len = Math.min(per, blob.length - off);
            byte[] part = new byte[len];
            System.arraycopy(blob, off, part, 0, len);
            ClientPlayNetworking.send(new MapImagePayload(map, i, total, part));
        }
    }
}
