/*
 * Uploads map images the way a client would, in MapImagePayload chunks that carry an index and a
 * total. Each result is checked on disk under the world's chameleon_maps folder, in the payloads
 * the server sends out and in the client's texture. A finished upload is written to the map's .img
 * file and sent to every player and to later joiners. A new server start reads that file, and
 * deleting the map removes it and sends an empty image.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.last;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import host.Start;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import ken.chameleon.GameFixture;
import ken.chameleon.client.MapImages;
import ken.chameleon.network.MapImagePayload;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A map's image uploaded in MapImagePayload chunks: stored under the world, sent to all and to joiners, loaded at start, deleted with its map. */
class MapShotsTest extends GameFixture {
    private static MapImagePayload lastImage(ServerPlayer p) {
        return host.received(p, MapImagePayload.class).getLast();
    }

    @Test
    void anUploadedMapImageIsStoredSentToAllAndJoinersLoadedAtStartAndDeletedWithItsMap() throws Exception {
        ServerPlayer admin = host.join("Admin", true);
        ServerPlayer gast = host.join("Gast", false);
        host.command(admin, "/chameleon map create wald");
        Path file = dir.resolve("world/chameleon_maps/wald.img");

        // a total that changes mid-upload drops it; an unknown map is ignored
        host.send(gast, new MapImagePayload("wald", 0, 3, new byte[] {9}));
        // The total changes from 3 to 2 between these chunks, so the upload is dropped and nothing
        // is written.
        host.send(gast, new MapImagePayload("wald", 1, 2, new byte[] {9}));
        host.send(gast, new MapImagePayload("nirgends", 0, 1, new byte[] {9}));
        host.tick();
        assertFalse(Files.exists(file));
        assertFalse(Files.exists(dir.resolve("world/chameleon_maps/nirgends.img")));

        // The chunks arrive out of order, index 1 before 0, and are still joined by index into 1,
        // 2, 3, 4.
        host.send(gast, new MapImagePayload("wald", 1, 2, new byte[] {3, 4}));
        host.send(gast, new MapImagePayload("wald", 0, 2, new byte[] {1, 2}));
        host.tick();
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(file));
        assertEquals("[Chameleon] Bild für Map 'wald' gespeichert.", last(gast));
        MapImagePayload sent = lastImage(gast);
        // A small image goes back out as a single chunk, index 0 of a total of 1.
        assertEquals(List.of("wald", 0, 1), List.of(sent.map(), sent.index(), sent.total()));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, sent.data());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, lastImage(host.join("Neu", false)).data());

        // an image over the packet limit goes out in parts no bigger than the upload's, and the client puts it together
        NativeImage noise = new NativeImage(600, 600, false);
        // A fixed seed keeps the random pixels, and so the packed size, the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) for (int x = 0; x < 600; x++) noise.setPixel(x, y, random.nextInt());
        byte[] big = MapImages.pack(noise);
        // The total rounds up, so a last partial chunk gets its own index: with a chunk size of
        // 10, 25 bytes give (25 + 9) / 10 = 3 chunks.
        int chunk = MapImagePayload.CHUNK, total = (big.length + chunk - 1) / chunk, before = host.received(gast, MapImagePayload.class).size();
        assertTrue(big.length > 1 << 20);
        // Each chunk is cut up to the chunk size; the last one only runs to the image's end.
        for (int i = 0; i < total; i++) host.send(gast, new MapImagePayload("wald", i, total, Arrays.copyOfRange(big, i * chunk, Math.min(big.length, (i + 1) * chunk))));
        host.tick(2);
        List<MapImagePayload> parts = host.received(gast, MapImagePayload.class);
        assertEquals(total, parts.size() - before);
        assertTrue(parts.stream().allMatch(p -> p.data().length <= chunk));
        DynamicTexture shown = (DynamicTexture) host.client.getTextureManager().getTexture(MapImages.texture("wald"));
        // One pixel of the texture the client built is compared with the source image, showing
        // that the client decoded the joined parts into that image.
        assertEquals(noise.getPixel(5, 7), shown.getPixels().getPixel(5, 7));

        // a new start of the server reads the file that lies in the world
        host.leave(admin);
        // The file is overwritten directly with other bytes, so the joiner's payload can only come
        // from reading the file at start.
        Files.write(file, new byte[] {5, 6});
        Start second = Start.start(dir);
        ServerPlayer admin2 = second.join("Admin", true);
        ServerPlayer joiner = second.join("Spaeter", false);
        assertArrayEquals(new byte[] {5, 6}, second.received(joiner, MapImagePayload.class).getLast().data());

        second.command(admin2, "/chameleon map delete wald");
        assertFalse(Files.exists(file));
        MapImagePayload gone = second.received(joiner, MapImagePayload.class).getLast();
        assertEquals("wald", gone.map());
        // Deletion is announced as an image for wald with no data.
        assertEquals(0, gone.data().length);
    }
}
