package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.paint.Paint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Client-Speicher der vom Server synchronisierten Spielerzustände: Posen,
 * Mal-Status, bemalte Skins anderer Spieler und Skins der Tutorial-Dummies.
 * Skins kommen als deflate-komprimierte ARGB-Daten.
 */
public final class RemoteSync {
    private RemoteSync() {
    }

    /** Pose je Entity-Id. */
    private static final Map<Integer, String> POSES = new ConcurrentHashMap<>();

    /** Textur-Id des bemalten Skins je Entity-Id. */
    private static final Map<Integer, Identifier> SKINS = new ConcurrentHashMap<>();

    /** Zugehörige Texturen — werden bei gleicher Größe wiederverwendet. */
    private static final Map<Integer, DynamicTexture> TEXTURES = new ConcurrentHashMap<>();

    /** Entity-Ids der Spieler, die gerade malen. */
    private static final Set<Integer> PAINTING = ConcurrentHashMap.newKeySet();

    /** Ob dieser Spieler gerade malt. */
    public static boolean painting(int entityId) {
        return PAINTING.contains(entityId);
    }

    /** Setzt den Mal-Status eines Spielers. */
    public static void setPainting(int entityId, boolean painting) {
        if (painting) PAINTING.add(entityId);
        else PAINTING.remove(entityId);
    }

    /** Pose des Spielers oder null. */
    public static String pose(int entityId) {
        return POSES.get(entityId);
    }

    /** Bemalter Skin des Spielers oder null. */
    public static Identifier skin(int entityId) {
        return SKINS.get(entityId);
    }

    /** Skins der Tutorial-Dummies, nach Namen. */
    private static final Map<String, Identifier> DUMMIES = new ConcurrentHashMap<>();

    /** Skin eines Dummies oder null. */
    public static Identifier dummySkin(String name) {
        return DUMMIES.get(name);
    }

    /** Setzt den Skin eines Dummies; Dekomprimierung wie {@link #setSkin}. */
    public static void setDummySkin(String name, int width, int height, byte[] deflated) {
        int[] argb = inflate(width, height, deflated);
        if (argb == null) return;
        // Unlike setSkin, each call creates a new image and texture under the same id.
        NativeImage img = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                img.setPixel(x, y, argb[y * width + x]);
        // The texture id uses the lowercase name, but DUMMIES is keyed by the name as given, so
        // lookups are case-sensitive.
        String key = name.toLowerCase(Locale.ROOT);
        Identifier id = KenChameleon.id("tutorial_dummy_" + key);
        Minecraft.getInstance().getTextureManager()
                .register(id, new DynamicTexture(() -> "chameleon_dummy_" + key, img));
        DUMMIES.put(name, id);
    }

    /** Setzt die Pose; null oder leer entfernt sie. */
    public static void setPose(int entityId, String pose) {
        if (pose == null || pose.isEmpty()) POSES.remove(entityId);
        else POSES.put(entityId, pose);
    }

    /**
     * Für den eigenen Spieler wird der Skin in den lokalen Mal-Zustand übernommen,
     * für alle anderen als Remote-Skin gesetzt.
     */
    public static void setSkinOrOwn(int entityId, int width, int height, byte[] deflated) {
        LocalPlayer me = Minecraft.getInstance().player;
        // The player's own skin goes into the local painting state and gets no remote texture.
        if (me != null && entityId == me.getId()) {
            int[] argb = inflate(width, height, deflated);
            if (argb != null) Paint.restorePainted(width, height, argb);
            return;
        }
        setSkin(entityId, width, height, deflated);
    }

    /** Entpackt die Skin-Daten zu ARGB-Pixeln; null bei leeren oder unvollständigen Daten. */
    private static int[] inflate(int width, int height, byte[] deflated) {
        // Empty data or an invalid size gives null.
        if (deflated.length == 0) return null;
        int size = rawSize(width, height);
        if (size < 0) return null;
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(deflated);
            byte[] raw = new byte[size];
            int n = inflater.inflate(raw);
            inflater.end();
            // Output shorter than width*height*4 is rejected; input beyond that size is ignored.
            if (n != raw.length) return null;
            int[] out = new int[width * height];
            for (int i = 0; i < out.length; i++) {
                int j = i * 4;
                // Four bytes per pixel in A, R, G, B order, most significant first.
                out[i] = (raw[j] & 0xFF) << 24 | (raw[j + 1] & 0xFF) << 16
                        | (raw[j + 2] & 0xFF) << 8 | (raw[j + 3] & 0xFF);
            }
            return out;
        } catch (Exception e) {
            KenChameleon.LOGGER.warn("[Chameleon] Eigener Skin konnte nicht entpackt werden", e);
            return null;
        }
    }

    /**
     * Setzt den bemalten Skin eines anderen Spielers; leere Daten entfernen ihn.
     * Die GPU-Textur wird wiederverwendet, solange die Größe passt.
     */
    public static void setSkin(int entityId, int width, int height, byte[] deflated) {
        // Empty data removes only the skin mapping; the texture in TEXTURES stays for later reuse.
        if (deflated.length == 0) {
            SKINS.remove(entityId);
            return;
        }
        int size = rawSize(width, height);
        if (size < 0) return;
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(deflated);
            byte[] raw = new byte[size];
            int n = inflater.inflate(raw);
            inflater.end();
            if (n != raw.length) return;
            NativeImage img;
            DynamicTexture tex = TEXTURES.get(entityId);
            // A size change creates a new texture under the same id, which replaces the old
            // registration.
            if (tex == null || tex.getPixels() == null
                    || tex.getPixels().getWidth() != width || tex.getPixels().getHeight() != height) {
                img = new NativeImage(width, height, false);
                DynamicTexture created = new DynamicTexture(() -> "chameleon_remote_skin_" + entityId, img);
                Identifier id = KenChameleon.id("remote_skin_" + entityId);
                Minecraft.getInstance().getTextureManager().register(id, created);
                TEXTURES.put(entityId, created);
                tex = created;
            } else {
                img = tex.getPixels();
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = (y * width + x) * 4;
                    int argb = (raw[i] & 0xFF) << 24 | (raw[i + 1] & 0xFF) << 16
                            | (raw[i + 2] & 0xFF) << 8 | (raw[i + 3] & 0xFF);
                    img.setPixel(x, y, argb);
                }
            }
            // The pixels only reach the GPU texture after writing them all and calling upload.
            tex.upload();
            // The mapping is set only after success; on failure the previous skin stays in use.
            SKINS.put(entityId, KenChameleon.id("remote_skin_" + entityId));
        } catch (Exception e) {
            KenChameleon.LOGGER.warn("[Chameleon] Remote-Skin konnte nicht angewendet werden", e);
        }
    }

    /** Bytegröße der ARGB-Daten eines Bildes; -1 bei ungültiger oder zu großer Abmessung. */
    private static int rawSize(int width, int height) {
        if (width <= 0 || height <= 0) return -1;
        // Computed in long to avoid int overflow: 30000 x 30000 x 4 = 3.6e9 exceeds
        // Integer.MAX_VALUE and gives -1.
        long size = (long) width * height * 4L;
        return size > Integer.MAX_VALUE ? -1 : (int) size;
    }

    /** Alle synchronisierten Zustände verwerfen. */
    public static void clear() {
        POSES.clear();
        SKINS.clear();
        TEXTURES.clear();
        PAINTING.clear();
        DUMMIES.clear();
    }
}
