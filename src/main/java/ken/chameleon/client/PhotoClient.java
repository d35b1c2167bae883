/*
 * Client-side store for the round's hiding-spot photos and the mirrored vote state, all held in
 * static fields. accept collects photo chunks per owner in PENDING and, once every slot is filled,
 * joins and decodes them. It registers the result in PHOTOS and keeps the raw bytes in BLOBS.
 * setState copies the server's vote payload: a change to state 0 discards all photo data, and a
 * change to state 1 with a session writes BLOBS as PNG files on a background thread. The other
 * methods are read-only views over these maps, and clear resets everything.
 */
package ken.chameleon.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import ken.chameleon.KenChameleon;
import ken.chameleon.client.gui.GuiStyle;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.VoteStatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Client-Speicher der Versteck-Fotos und des Abstimmungszustands. Empfängt die
 * Foto-Teile und den [VoteStatePayload] und speichert die Fotos beim Ergebnis
 * lokal als PNG.
 */
public final class PhotoClient {
    private PhotoClient() {
    }

    /** Ein empfangenes, registriertes Foto. */
    public record Photo(String owner, Identifier texture, int width, int height) {
    }

    /**
     * Keyed by owner name; LinkedHashMap keeps arrival order, and a repeated photo for an owner
     * replaces the value without moving it.
     */
    private static final Map<String, Photo> PHOTOS = new LinkedHashMap<>();
    /**
     * One slot array per owner, sized to the announced chunk total; a slot stays null until its
     * chunk arrives.
     */
    private static final Map<String, byte[][]> PENDING = new HashMap<>();

    /** Die rohen Daten jedes Fotos — für das lokale Speichern beim Ergebnis. */
    private static final Map<String, byte[]> BLOBS = new LinkedHashMap<>();

    /* ------------------------------------------------ Abstimmungszustand */
    public static int state = 0;
    /**
     * Rebuilt from scratch on every state payload; an empty value means no vote.
     */
    public static final Map<String, String> VOTES = new LinkedHashMap<>(); // Wähler -> Name
    /**
     * Tied winners arrive joined by " & ".
     */
    public static String winner = "";
    public static int winnerVotes = 0;

    /** Aktuell ausgewähltes Foto (Besitzername). */
    public static String selected = "";

    /** {@code GuiStyle.clock()} beim letzten Zustandswechsel. */
    public static float stateSince = 0f;

    /** Alle vollständigen Fotos, in Ankunftsfolge. */
    public static List<Photo> photos() {
        // Returns a copy, so callers can iterate while accept or setState change the map.
        return new ArrayList<>(PHOTOS.values());
    }

    /** Die Rundensieger; bei Gleichstand mehrere. */
    public static List<String> winners() {
        List<String> out = new ArrayList<>();
        // Empty pieces are dropped, so an empty winner gives an empty list; "A & B" gives [A, B].
        for (String w : winner.split(" & "))
            if (!w.isEmpty()) out.add(w);
        return out;
    }

    public static Photo photo(String owner) {
        return PHOTOS.get(owner);
    }

    public static boolean voted() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        String me = mc.player.getName().getString();
        return !VOTES.getOrDefault(me, "").isEmpty();
    }

    /** Namen der Wähler, die für {@code owner} gestimmt haben. */
    public static List<String> votersFor(String owner) {
        List<String> out = new ArrayList<>();
        for (var e : VOTES.entrySet())
            if (e.getValue().equals(owner)) out.add(e.getKey());
        return out;
    }

    /* --------------------------------------------------------- Eingang */

    /** Ein Foto-Teil; setzt das Foto zusammen und dekodiert es erst, wenn es vollständig ist. */
    public static void accept(PhotoPayload part) {
        // Rejects a total outside 1..MAX_CHUNKS or an index outside 0..total-1, which bounds the
        // slot array and keeps the index in range.
        if (part.total() <= 0 || part.total() > PhotoPayload.MAX_CHUNKS || part.index() < 0 || part.index() >= part.total())
            return;
        byte[][] parts = PENDING.get(part.owner());
        // A different total counts as a new upload and discards earlier chunks; a repeated index
        // just overwrites its slot.
        if (parts == null || parts.length != part.total()) {
            parts = new byte[part.total()][];
            PENDING.put(part.owner(), parts);
        }
        parts[part.index()] = part.data();
        int size = 0;
        // Any empty slot means the photo is incomplete, so it keeps waiting. For example, with
        // total 3, chunks 0 and 2 return here and chunk 1 completes the photo.
        for (byte[] p : parts) {
            if (p == null) return;
            size += p.length;
        }
        byte[] blob = new byte[size];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, blob, at, p.length);
            at += p.length;
        }
        // Parts are removed before decoding, so a failed decode (null id) leaves nothing behind
        // and stores nothing.
        PENDING.remove(part.owner());
        int[] wh = new int[2];
        // Identifier paths allow only lowercase a-z, 0-9 and _.-, hence sanitize; wh is read back
        // as width and height.
        Identifier id = MapImages.decode(KenChameleon.id("photo_" + sanitize(part.owner())),
                "chameleon_photo_" + part.owner(), blob, wh);
        if (id != null) {
            PHOTOS.put(part.owner(), new Photo(part.owner(), id, wh[0], wh[1]));
            BLOBS.put(part.owner(), blob);
        }
    }

    public static void setState(VoteStatePayload p) {
        // Side effects run only on a change; a payload with the same state just refreshes winner
        // and votes.
        if (p.state() != state) {
            state = p.state();
            stateSince = GuiStyle.clock();
            if (state == 0) {
                // zurück im Ruhezustand — die alten Fotos verfallen
                PHOTOS.clear();
                PENDING.clear();
                BLOBS.clear();
                selected = "";
            }
            // BLOBS still holds this round's photos here; they are cleared only on a later change
            // to state 0.
            if (state == 1 && !p.session().isEmpty())
                save(p.session());
        }
        winner = p.winner();
        winnerVotes = p.winnerVotes();
        VOTES.clear();
        if (!p.votes().isEmpty()) {
            // Each line is "voter>target", split at the first '>'; lines without one are skipped.
            for (String line : p.votes().split("\n")) {
                int sep = line.indexOf('>');
                if (sep >= 0)
                    VOTES.put(line.substring(0, sep), line.substring(sep + 1));
            }
        }
    }

    /** Speichert alle Fotos der Runde als PNG unter {@code versteck-screenshots/}.
     *  Die Session kommt tab-getrennt als {@code lobby, <Lobby>, <Runde>} und landet in
     *  {@code lobby/<Lobby>/Runde <Runde>}; sonst in {@code casual/<Zeitstempel> <Karte>}.
     *  Das Schreiben läuft im Hintergrund. */
    private static void save(String session) {
        String[] parts = session.split("\t");
        Path root = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("versteck-screenshots");
        Path dir;
        // "lobby\tX\t3" gives lobby/X/Runde 3; anything else goes to a casual folder named with
        // the local time and parts[1], or "?" if there is none.
        if (parts.length >= 3 && parts[0].equals("lobby")) {
            dir = root.resolve("lobby").resolve(safe(parts[1]))
                    .resolve("Runde " + safe(parts[2]));
        } else {
            String stamp = new SimpleDateFormat("dd-MM-yyyy HH-mm")
                    .format(new Date());
            String map = parts.length >= 2 ? safe(parts[1]) : "?";
            dir = root.resolve("casual").resolve(stamp + " " + map);
        }
        // Kopie, damit der Hintergrund-Thread nicht die sich ändernde Map liest
        Map<String, byte[]> copy = new LinkedHashMap<>(BLOBS);
        // An effectively final alias of dir for the lambda.
        Path target = dir;
        CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(target);
                for (var e : copy.entrySet()) {
                    // Undecodable blobs are skipped, and try-with-resources frees each native
                    // image after writing.
                    NativeImage img = MapImages.toImage(e.getValue());
                    if (img == null) continue;
                    try (img) {
                        img.writeToFile(target.resolve(safe(e.getKey()) + ".png"));
                    }
                }
                KenChameleon.LOGGER.info("[Chameleon] {} Versteck-Fotos gespeichert: {}",
                        copy.size(), target);
            } catch (Exception e) {
                KenChameleon.LOGGER.warn("[Chameleon] Versteck-Fotos konnten nicht gespeichert werden", e);
            }
        });
    }

    private static String safe(String s) {
        // Replaces characters that Windows forbids in file names; an empty result becomes "_" so
        // no path segment is empty.
        String out = s.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return out.isEmpty() ? "_" : out;
    }

    /**
     * Unlike the change to state 0, this also resets the vote fields, but it leaves stateSince
     * untouched.
     */
    public static void clear() {
        PHOTOS.clear();
        PENDING.clear();
        BLOBS.clear();
        VOTES.clear();
        state = 0;
        selected = "";
        winner = "";
        winnerVotes = 0;
    }

    static String sanitize(String s) {
        // The low 24 bits of hashCode in hex keep names apart that map to the same lowercase form.
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_") + "_" +
                Integer.toHexString(s.hashCode() & 0xFFFFFF);
    }
}
