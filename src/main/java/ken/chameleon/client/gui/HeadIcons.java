package ken.chameleon.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ken.chameleon.KenChameleon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * HeadIcons – Kopf-Icons aus Spieler-Skins.
 *
 * Aus dem 64x64-Skin werden zwei Ebenen gebaut und in ein 48x48-Canvas gelegt:
 *  - GESICHT: die 8x8-Kopfflaeche, auf 40px skaliert, mit Schlagschatten unter
 *    der untersten Pixelreihe und einer dezenten weissen Lichtkante am Rand.
 *  - HAAR: die 8x8-Hutschicht, auf 44px skaliert und ueber das Gesicht gelegt;
 *    sie ragt rund um den Kopf heraus, mit Schatten unter ihren Unterkanten
 *    und Glanz an ihren Kanten.
 *
 * Dazu kommt eine weisse Umriss-Maske, die beim Zeichnen in der Umrissfarbe
 * getintet wird.
 */
public final class HeadIcons
{
    /** Kantenlaenge der Icon-Texturen. */
    public static final int SIZE = 48;

    /**
     * Each skin pixel becomes exactly a 5x5 block here, because 40 / 8 = 5.
     */
    private static final int FACE_DST = 40;        // Ziel-Kantenlaenge der Gesichtsebene
    private static final int FACE_OFF = 4;         // Einruecken im Canvas ((48-40)/2)
    /**
     * 44 / 8 = 5.5, so the hat pixels become 5 or 6 wide. Column 0 covers output x 0 to 5 and
     * column 1 covers x 6 to 10.
     */
    private static final int HAIR_DST = 44;        // Ziel-Kantenlaenge der Haarebene; groesser = ragt weiter ueber das Gesicht hinaus
    /**
     * This equals OUTLINE_PX, so a full hair layer leaves exactly two pixels on the left, right
     * and top for the outline ring.
     */
    private static final int HAIR_OFF = 2;         // Einruecken im Canvas ((48-44)/2)
    private static final int FACE_SHADOW_EXT = 2;  // wie weit der Schatten unter das Gesicht hinausragt (Pixel)
    private static final int HAIR_SHADOW_EXT = 1;  // wie weit der Schatten unter die Haarschicht hinausragt (Pixel)
    private static final int OUTLINE_PX = 2;       // Breite des Umrisses um das Icon, aussen weicher auslaufend

    /**
     * Both textures are SIZE x SIZE. The outline is a white mask that is tinted when drawn.
     */
    private record Icon(Identifier base, Identifier outline) { }

    // Name -> fertiges Icon, Name -> rohe 64x64-Skin-Pixel
    private static final Map<String, Icon> ICONS = new HashMap<>();
    /**
     * Concurrent because download threads write skins here while the drawing thread reads them.
     */
    private static final Map<String, int[]> PIXELS = new ConcurrentHashMap<>();
    // Namen, deren Skin schon angefordert wurde (verhindert Mehrfach-Download)
    private static final Map<String, Boolean> LOADING = new ConcurrentHashMap<>();

    // Download-Threads als Daemon – sie duerfen den Spieleprozess nie am Leben halten.
    private static final ExecutorService DOWNLOADER = Executors.newFixedThreadPool(2, r ->
    {
        // The threads are daemons, so the game process is never kept alive by them.
        Thread t = new Thread(r, "chameleon-skin");
        t.setDaemon(true);
        return t;
    });

    private HeadIcons() { }

    /// Leert alle Caches; Icons und Skins werden beim naechsten Zeichnen neu aufgebaut.
    public static void clear()
    {
        // A download still running when this is called can write its pixels afterwards. A rebuild
        // registers again under the same identifier, because sanitize is deterministic.
        ICONS.clear();
        PIXELS.clear();
        LOADING.clear();
    }

    /**
     * Zeichnet das Icon des angegebenen Namens. Erster Aufruf pro Name stoesst
     * den Skin-Download an und zeigt bis dahin einen Platzhalter; fertige
     * Icons bleiben per Name gecacht.
     */
    public static void draw(GuiGraphicsExtractor g, String name, int x, int y, int size, int outlineColor, int tint)
    {
        Icon icon = icon(name);

        // Platzhalter, bis der Skin da ist.
        if (icon == null)
        {
            // The 1px dark frame plus the inner fill cover the icon's area.
            g.fill(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF3A2B1A);
            g.fill(x, y, x + size, y + size, 0xFF5A4429);
            return;
        }

        // Zuerst der Umriss, darueber der Kopf.
        g.blit(RenderPipelines.GUI_TEXTURED, icon.outline(), x, y, 0.0F, 0.0F, size, size, SIZE, SIZE, SIZE, SIZE, outlineColor);
        g.blit(RenderPipelines.GUI_TEXTURED, icon.base(), x, y, 0.0F, 0.0F, size, size, SIZE, SIZE, SIZE, SIZE, tint);
    }

    /**
     * Returns null until the skin pixels exist. The icon is built lazily on the thread that calls
     * draw, because upload registers textures.
     */
    private static Icon icon(String name)
    {
        Icon built = ICONS.get(name);
        if (built != null) return built;

        int[] skin = PIXELS.get(name);
        if (skin == null)
        {
            requestSkin(name);
            return null; // Download laeuft, in einem spaeteren Frame zeichnen wir das echte Icon
        }

        built = build(name, skin);
        ICONS.put(name, built);
        return built;
    }

    /**
     * Each shadow is drawn before its layer, so the layer covers the shadow where both are filled.
     * Highlights come last, on top.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private static Icon build(String name, int[] skin)
    {
        int[] canvas = new int[SIZE * SIZE];

        // Gesichtsebene: Kopfflaeche mit Schatten und Lichtkante
        int[] face = scale(skin, 8, 8, FACE_DST);
        faceShadow(canvas, face);
        blend(canvas, face, FACE_DST, FACE_OFF, FACE_OFF);
        faceHighlight(canvas);

        // Haarebene: Hutschicht darueber, ragt rundum ueber das Gesicht hinaus
        int[] hair = scale(skin, 40, 8, HAIR_DST);
        hairShadow(canvas, hair);
        blend(canvas, hair, HAIR_DST, HAIR_OFF, HAIR_OFF);
        hairHighlight(canvas, hair);

        return new Icon(upload(name, "base", canvas), upload(name, "outline", outlineMask(canvas)));
    }

    /** Reskaliert eine 8x8-Kopfflaeche aus dem Skin auf Ziel-Kantenlaenge. */
    private static int[] scale(int[] skin, int srcX, int srcY, int dst)
    {
        int[] out = new int[dst * dst];
        for (int y = 0; y < dst; y++)
        {
            // Nearest neighbour with floor: (y * 8) / dst always stays within 0 to 7.
            int sy = srcY + (y * 8) / dst;
            for (int x = 0; x < dst; x++)
                out[y * dst + x] = skin[sy * 64 + srcX + (x * 8) / dst];
        }
        return out;
    }

    /**
     * Schlagschatten unter dem Gesicht: der unterste gefuellte Pixel jeder
     * Spalte wird abgedunkelt um FACE_SHADOW_EXT Pixel nach unten verlaengert.
     */
    private static void faceShadow(int[] canvas, int[] face)
    {
        for (int x = 0; x < FACE_DST; x++)
        {
            // unterster gefuellter Pixel der Spalte
            int bottom = -1;
            for (int y = FACE_DST - 1; y >= 0; y--)
            {
                // For a fully filled face, bottom is 39, and the shadow lands on canvas rows 44
                // and 45.
                if (alpha(face[y * FACE_DST + x]) > 0)
                {
                    bottom = y;
                    break;
                }
            }
            if (bottom < 0) continue;

            // der Schattenrand erbt die Farbe des Pixels, der ihn wirft
            int src = face[bottom * FACE_DST + x];
            for (int e = 1; e <= FACE_SHADOW_EXT; e++)
                put(canvas, FACE_OFF + x, FACE_OFF + bottom + e, darken(src, 0.7F));
        }
    }

    /** Lichtkante: dezenter weisser Glanz am Gesichtsrand, oben am staerksten. */
    private static void faceHighlight(int[] canvas)
    {
        for (int y = 0; y < FACE_DST; y++)
        {
            // Row 0 gives round(25.5) = 26. Row 39 gives 0 and is skipped, so the bottom edge gets
            // no gloss.
            int a = Math.round(0.1F * (1.0F - y / (float) (FACE_DST - 1)) * 255.0F); // 0.1 -> 0 Deckkraft
            if (a <= 0) continue;
            int col = (a << 24) | 0xFFFFFF;
            for (int x = 0; x < FACE_DST; x++)
            {
                // Only the border of the 40x40 square is lit, even where the face pixel itself is
                // transparent.
                if (x == 0 || x == FACE_DST - 1 || y == 0 || y == FACE_DST - 1)
                    put(canvas, FACE_OFF + x, FACE_OFF + y, col);
            }
        }
    }

    /** Schatten unter den Unterkanten der Haarschicht. */
    private static void hairShadow(int[] canvas, int[] hair)
    {
        for (int y = 0; y < HAIR_DST; y++)
        {
            for (int x = 0; x < HAIR_DST; x++)
            {
                // Schattenrand = Haarpixel ohne gefuellten Pixel darunter
                int c = hair[y * HAIR_DST + x];
                if (alpha(c) == 0) continue;
                // The last row always counts as an edge. Its shadow at canvas row 46 still fits;
                // put clips anything beyond.
                boolean belowEmpty = (y + 1 >= HAIR_DST) || alpha(hair[(y + 1) * HAIR_DST + x]) == 0;
                if (belowEmpty)
                {
                    for (int e = 1; e <= HAIR_SHADOW_EXT; e++)
                        put(canvas, HAIR_OFF + x, HAIR_OFF + y + e, darken(c, 0.6F));
                }
            }
        }
    }

    /** Glanz an den Kanten der Haarschicht, oben am staerksten. */
    private static void hairHighlight(int[] canvas, int[] hair)
    {
        for (int y = 0; y < HAIR_DST; y++)
        {
            int a = Math.round(0.1F * (1.0F - y / (float) (HAIR_DST - 1)) * 255.0F);
            if (a <= 0) continue;
            int col = (a << 24) | 0xFFFFFF;
            for (int x = 0; x < HAIR_DST; x++)
            {
                if (alpha(hair[y * HAIR_DST + x]) == 0) continue;
                // The border tests come first and short-circuit, so the neighbour lookups never
                // index outside the array.
                boolean edge = (x == 0 || y == 0 || x == HAIR_DST - 1 || y == HAIR_DST - 1
                        || alpha(hair[y * HAIR_DST + x - 1]) == 0
                        || alpha(hair[y * HAIR_DST + x + 1]) == 0
                        || alpha(hair[(y - 1) * HAIR_DST + x]) == 0
                        || alpha(hair[(y + 1) * HAIR_DST + x]) == 0);
                if (edge) put(canvas, HAIR_OFF + x, HAIR_OFF + y, col);
            }
        }
    }

    /**
     * Der Umriss um das Icon: Bereich bis OUTLINE_PX um den Kopf herum,
     * weich auslaufend – der dem Kopf naechste Ring voll, aussen leiser.
     *
     * Die Maske ist weiss und wird beim Zeichnen in der Umrissfarbe getintet.
     */
    private static int[] outlineMask(int[] base)
    {
        boolean[] opaque = new boolean[SIZE * SIZE];
        // Any alpha counts, including the faint highlight and shadow pixels.
        for (int i = 0; i < base.length; i++) opaque[i] = alpha(base[i]) > 0;

        int[] mask = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++)
        {
            for (int x = 0; x < SIZE; x++)
            {
                if (opaque[y * SIZE + x]) continue;

                // Abstand zum naechsten gefuellten Pixel (rund)
                for (int d = 1; d <= OUTLINE_PX; d++)
                {
                    if (nearOpaque(opaque, x, y, d))
                    {
                        // 0x70 is alpha 112, which makes the outer ring softer.
                        mask[y * SIZE + x] = d == 1 ? 0xFFFFFFFF : 0x70FFFFFF;
                        break;
                    }
                }
            }
        }
        return mask;
    }

    private static boolean nearOpaque(boolean[] opaque, int px, int py, int d)
    {
        for (int dy = -d; dy <= d; dy++)
        {
            for (int dx = -d; dx <= d; dx++)
            {
                // At d = 1 only the four direct neighbours pass, since a diagonal gives 2 > 1. At
                // d = 2, (1,1) and (2,0) pass but (2,1) does not, since 5 > 4.
                if (dx * dx + dy * dy > d * d) continue; // rund statt quadratisch
                int x = px + dx;
                int y = py + dy;
                if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) continue;
                if (opaque[y * SIZE + x]) return true;
            }
        }
        return false;
    }

    private static Identifier upload(String name, String variant, int[] canvas)
    {
        NativeImage img = new NativeImage(SIZE, SIZE, true);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                img.setPixel(x, y, canvas[y * SIZE + x]);

        // The same name always maps to the same identifier.
        Identifier id = KenChameleon.id("head/" + sanitize(name) + "/" + variant);
        Minecraft.getInstance().getTextureManager().register(id,
                new DynamicTexture(() -> "chameleon_head_" + sanitize(name) + "_" + variant, img));
        return id;
    }

    /**
     * Besorgt die Skin-Pixel des Spielers – mit Eintrag in der Spielerliste
     * dessen Skin, sonst der Standard-Skin zur Offline-UUID des Namens.
     * Downloads laufen im Hintergrund.
     */
    private static void requestSkin(String name)
    {
        // Only the first caller starts a load. The entry stays after success, so a skin is fetched
        // once until clear.
        if (LOADING.putIfAbsent(name, true) != null) return;

        Minecraft mc = Minecraft.getInstance();
        PlayerSkin skin;
        if (mc.getConnection() != null && mc.getConnection().getPlayerInfo(name) != null)
        {
            skin = mc.getConnection().getPlayerInfo(name).getSkin();
        }
        else
        {
            // Offline-Skins sind reproduzierbar zum Spielernamen: gleicher Name = gleicher Skin
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            skin = DefaultPlayerSkin.get(uuid);
        }

        if (skin.body() instanceof ClientAsset.DownloadedTexture dl)
        {
            String url = dl.url();
            // Network reads run on DOWNLOADER. The resource path below is read synchronously on
            // the calling thread.
            CompletableFuture.runAsync(() ->
            {
                int[] downloaded = readUrl(url);
                if (downloaded != null) PIXELS.put(name, downloaded);
                else LOADING.remove(name); // naechstes Zeichnen darf nochmal versuchen
            }, DOWNLOADER);
            return;
        }

        // Sonst liegt der Skin lokal in den Ressourcen
        int[] pixels = readResource(skin.body().texturePath());
        if (pixels != null) PIXELS.put(name, pixels);
        else LOADING.remove(name);
    }

    private static int[] readUrl(String url)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
            // Each phase is limited to 5 s, so a stalled host only holds one of the two threads
            // briefly.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream is = conn.getInputStream())
            {
                return toPixels(NativeImage.read(is));
            }
        }
        catch (Exception e)
        {
            // Any failure yields null, which lets the caller clear LOADING and retry.
            KenChameleon.LOGGER.debug("[Chameleon] Skin-Download fehlgeschlagen: {}", e.toString());
            return null;
        }
    }

    private static int[] readResource(Identifier tex)
    {
        try
        {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(tex);
            if (res.isEmpty()) return null;
            try (InputStream is = res.get().open())
            {
                return toPixels(NativeImage.read(is));
            }
        }
        catch (Exception e)
        {
            KenChameleon.LOGGER.debug("[Chameleon] Skin {} nicht lesbar: {}", tex, e.toString());
            return null;
        }
    }

    /** Liest einen 64x64-Skin aus dem NativeImage und schliesst es wieder. */
    private static int[] toPixels(NativeImage img)
    {
        // The result is always 64x64. Pixels outside a smaller image stay 0, so a 64x32 image
        // leaves rows 32 to 63 transparent. Larger images are cropped.
        try (img)
        {
            int[] out = new int[64 * 64];
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++)
                    out[y * 64 + x] = (x < img.getWidth() && y < img.getHeight()) ? img.getPixel(x, y) : 0;
            return out;
        }
    }

    /** Legt eine Ebene per Alpha-Over ins Canvas. */
    private static void blend(int[] canvas, int[] layer, int dim, int offX, int offY)
    {
        for (int y = 0; y < dim; y++)
        {
            for (int x = 0; x < dim; x++) put(canvas, offX + x, offY + y, layer[y * dim + x]);
        }
    }

    private static void put(int[] canvas, int x, int y, int src)
    {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) return;

        // Standard-Alpha-Over.
        int i = y * SIZE + x;
        canvas[i] = over(src, canvas[i]);
    }

    /**
     * Non-premultiplied source-over. Alpha 128 over opaque gives outA = 0.502 + 0.498 = 1.0.
     */
    private static int over(int src, int dst)
    {
        int sa = alpha(src);
        // Fast paths: a transparent source leaves dst untouched, and an opaque source or empty dst
        // returns src as is.
        if (sa == 0) return dst;

        int da = alpha(dst);
        if (da == 0 || sa == 255) return src;

        float saf = sa / 255.0F;
        float daf = da / 255.0F;
        float outA = saf + daf * (1.0F - saf);
        if (outA <= 0.0F) return 0;

        int r = chan((src >> 16) & 0xFF, (dst >> 16) & 0xFF, saf, daf, outA);
        int g = chan((src >> 8) & 0xFF, (dst >> 8) & 0xFF, saf, daf, outA);
        int b = chan(src & 0xFF, dst & 0xFF, saf, daf, outA);
        return (Math.round(outA * 255.0F) << 24) | (r << 16) | (g << 8) | b;
    }

    private static int chan(int sc, int dc, float saf, float daf, float outA)
    {
        return Math.round((sc * saf + dc * daf * (1.0F - saf)) / outA);
    }

    private static int darken(int c, float f)
    {
        return (alpha(c) << 24)
                | ((int) (((c >> 16) & 0xFF) * f) << 16)
                | ((int) (((c >> 8) & 0xFF) * f) << 8)
                | ((int) ((c & 0xFF) * f));
    }

    private static int alpha(int argb)
    {
        // Unsigned shift, so the result is always 0 to 255.
        return (argb >>> 24) & 0xFF;
    }

    private static String sanitize(String name)
    {
        // Eindeutigkeit ueber den Hash, weil das Ersetzen verschiedene Namen gleich machen kann
        return name.toLowerCase().replaceAll("[^a-z0-9_.-]", "_") + "_"
                + Integer.toHexString(name.hashCode() & 0xFFFFFF);
    }
}
