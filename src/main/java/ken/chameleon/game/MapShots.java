/*
 * Collects map images that players upload in numbered parts and joins the parts once all of them
 * have arrived. The finished image is kept in memory and on disk, and is pushed to every online
 * player. load refills the in-memory table from disk, so it has to run before sendAll can serve
 * joining players anything stored earlier. chunk drives store and broadcast. delete clears both
 * copies and tells clients with a single empty part. IMAGES and PENDING are plain HashMaps that
 * all these static methods share without locking.
 */
package ken.chameleon.game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import ken.chameleon.KenChameleon;
import ken.chameleon.network.MapImagePayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Holds one image per map name, kept in memory and mirrored as "<map>.img" files under the world
 * folder. Every image goes out to clients in parts of MapImagePayload.CHUNK bytes.
 */
public final class MapShots {
    /**
     * Finished images keyed by map name; load and store fill it, and delete empties it one map at
     * a time.
     */
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    /**
     * Uploads still being assembled, keyed by uploader UUID plus "/" plus map name. Two players
     * uploading the same map, or one player uploading two maps, each get their own part array,
     * sized by the total of the first part that arrived.
     */
    private static final Map<String, byte[][]> PENDING = new HashMap<>();

    private MapShots() {
    }

    private static Path dir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("chameleon_maps");
    }

    /**
     * Clears the table first, so an image whose file is gone from disk is dropped, and a missing
     * folder leaves the table empty. An IOException stops the listing and keeps only the images
     * read before it.
     */
    public static void load(MinecraftServer server) {
        IMAGES.clear();
        Path dir = dir(server);
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(dir)) {
            for (Path p : stream.toList()) {
                String file = p.getFileName().toString();
                if (file.endsWith(".img")) {
                    // The key is the file name without its four-character ".img" suffix, e.g.
                    // "forest.img" becomes "forest".
                    IMAGES.put(file.substring(0, file.length() - 4), Files.readAllBytes(p));
                }
            }
        } catch (IOException e) {
            KenChameleon.LOGGER.warn("[Chameleon] Map-Bilder konnten nicht geladen werden", e);
        }
    }

    /**
     * Ignores uploads for maps GameData does not know and totals outside 1..512. A part whose
     * index already holds data overwrites it. Parts are joined in index order only when no slot is
     * empty, e.g. parts of 3, 5 and 2 bytes give a 10-byte image.
     */
    public static void chunk(MinecraftServer server, ServerPlayer from, MapImagePayload part) {
        if (!GameData.MAPS.containsKey(part.map()) || part.total() <= 0 || part.total() > 512) {
            return;
        }
        String key = from.getUUID() + "/" + part.map();
        byte[][] parts = PENDING.computeIfAbsent(key, k -> new byte[part.total()][]);
        // A part whose total differs from the length of the array already pending, or whose index
        // is out of range, throws away the whole upload, which then has to start over from
        // scratch.
        if (parts.length != part.total() || part.index() < 0 || part.index() >= parts.length) {
            PENDING.remove(key);
            return;
        }
        parts[part.index()] = part.data();
        // Any empty slot means more parts are due, so the upload stays in PENDING.
        for (byte[] chunk : parts) {
            if (chunk == null) {
                return;
            }
        }
        // Removed before joining, so the next upload of this map by this player starts a fresh
        // array.
        PENDING.remove(key);
        int size = 0;
        for (byte[] chunk : parts) {
            size += chunk.length;
        }
        byte[] all = new byte[size];
        int at = 0;
        for (byte[] chunk : parts) {
            System.arraycopy(chunk, 0, all, at, chunk.length);
            at += chunk.length;
        }
        store(server, part.map(), all);
        broadcast(server, part.map());
        from.sendSystemMessage(Component.literal("[Chameleon] Bild für Map '" + part.map() + "' gespeichert."));
    }

    private static void store(MinecraftServer server, String map, byte[] data) {
        IMAGES.put(map, data);
        try {
            Files.createDirectories(dir(server));
            Files.write(dir(server).resolve(map + ".img"), data);
        } catch (IOException e) {
            KenChameleon.LOGGER.warn("[Chameleon] Map-Bild konnte nicht gespeichert werden", e);
        }
    }

    /**
     * A failed file delete is ignored. The part with index 0, total 1 and no bytes is exactly what
     * send produces for a zero-length image, and every online player receives it.
     */
    public static void delete(MinecraftServer server, String map) {
        IMAGES.remove(map);
        try {
            Files.deleteIfExists(dir(server).resolve(map + ".img"));
        } catch (IOException ignored) {
        }
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, new MapImagePayload(map, 0, 1, new byte[0]));
        }
    }

    /**
     * Does nothing when no image is stored for the map.
     */
    private static void broadcast(MinecraftServer server, String map) {
        byte[] data = IMAGES.get(map);
        if (data == null) {
            return;
        }
        for (ServerPlayer p : PlayerLookup.all(server)) {
            send(p, map, data);
        }
    }

    /**
     * Sends every stored image to one player, each split into parts by send.
     */
    public static void sendAll(ServerPlayer player) {
        for (Map.Entry<String, byte[]> e : IMAGES.entrySet()) {
            send(player, e.getKey(), e.getValue());
        }
    }

    private static void send(ServerPlayer to, String map, byte[] data) {
        // Parts of CHUNK bytes, as the upload comes, so no payload outgrows the packet limit; an
        // empty image still goes as one empty part.
        int total = Math.max(1, (data.length + MapImagePayload.CHUNK - 1) / MapImagePayload.CHUNK);
        // Ceiling division: an image of two and a half CHUNKs gives total 3, and the last part
        // carries the half-chunk remainder.
        for (int i = 0; i < total; i++) {
            ServerPlayNetworking.send(to, new MapImagePayload(map, i, total, Arrays.copyOfRange(data,
                    i * MapImagePayload.CHUNK, Math.min(data.length, (i + 1) * MapImagePayload.CHUNK))));
        }
    }
}
