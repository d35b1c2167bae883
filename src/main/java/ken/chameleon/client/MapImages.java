package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import ken.chameleon.KenChameleon;
import ken.chameleon.network.MapImagePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Vorschaubilder der Karten als Texturen. Die Bytes sind ein PNG; der Server
 * speichert sie als {@code chameleon_maps/<map>.img} und reicht sie unverändert weiter.
 */
public final class MapImages {
    private MapImages() {
    }

    private static final Map<String, Identifier> TEXTURES = new HashMap<>();
    private static final Map<String, byte[][]> PENDING = new HashMap<>();

    /** Ein Teil eines Kartenbilds; sind alle Teile da, geht das Bild an {@link #accept(String, byte[])}. */
    public static void accept(MapImagePayload part) {
        byte[][] parts = PENDING.get(part.map());
        // Ein anderes total beginnt das Bild neu.
        if (parts == null || parts.length != part.total())
            PENDING.put(part.map(), parts = new byte[part.total()][]);
        parts[part.index()] = part.data();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            if (p == null) return;
            all.writeBytes(p);
        }
        PENDING.remove(part.map());
        accept(part.map(), all.toByteArray());
    }

    /** Bild einer Karte vom Server übernehmen; leere (oder unlesbare) Daten entfernen es. */
    public static void accept(String map, byte[] data) {
        Identifier id = KenChameleon.id("map_" + PhotoClient.sanitize(map));
        if (data.length > 0 && decode(id, "chameleon_map_" + map, data, new int[2]) != null) {
            TEXTURES.put(map, id);
            return;
        }
        if (TEXTURES.remove(map) != null)
            Minecraft.getInstance().getTextureManager().release(id);
    }

    /** Textur der Karte, oder null ohne Bild. */
    public static Identifier texture(String map) {
        return TEXTURES.get(map);
    }

    public static boolean has(String map) {
        return TEXTURES.containsKey(map);
    }

    /** Das Bild als PNG-Bytes; das Bild bleibt offen. */
    public static byte[] pack(NativeImage img) {
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out.setRGB(x, y, img.getPixel(x, y));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Registriert die Bytes als Textur unter {@code id} und schreibt Breite und Höhe
     * nach {@code wh}; null, wenn die Bytes kein Bild sind.
     */
    public static Identifier decode(Identifier id, String label, byte[] blob, int[] wh) {
        NativeImage img = toImage(blob);
        if (img == null) return null;
        wh[0] = img.getWidth();
        wh[1] = img.getHeight();
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> label, img));
        return id;
    }

    /** Die Bytes als Bild, das der Aufrufer schließt; null, wenn es keins ist. Auch abseits des Client-Threads. */
    public static NativeImage toImage(byte[] blob) {
        try {
            return NativeImage.read(new ByteArrayInputStream(blob));
        } catch (Exception e) {
            return null;
        }
    }
}
