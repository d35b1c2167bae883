/*
 * Plays a round in which Anna hides and checks her photo key. The shot comes after a focus delay,
 * flies in on a 480x360 polaroid, is shown at the vote and is saved as a PNG under
 * versteck-screenshots. A second test sends a noisy image in 28000-byte chunks straight to the
 * client, checking reassembly and the restart when the chunk count changes. A third checks that a
 * map picture requested while another is pending is not taken, and that watch mode gives no photo.
 * Otto starts, skips and stops rounds; Anna is host.self.
 */
package ken.chameleon.client;

import static ken.chameleon.TestGame.said;
import static ken.chameleon.client.Pointer.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;
import ken.chameleon.GameFixture;
import ken.chameleon.KenChameleon;
import ken.chameleon.client.gui.VoteScreen;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.network.PhotoPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A hider's photo (the key #), its way to the server and back in chunks, the vote and the PNGs an op keeps; map pictures. */
class PhotoCaptureTest extends GameFixture {
    /**
     * Otto is shared by all tests; Anna is reached through host.self.
     */
    static ServerPlayer otto;

    @BeforeAll
    static void boot() {
        host.join("Anna", true);
        otto = host.join("Otto", true);
        Hands.skipTutorial(host, host.self, otto);
    }

    /** Waits out a change of world (after a round starts or ends the client is locked for a few seconds). */
    static void settle() {
        host.tick(2);
        // At most 120 steps of one tick each, so a lock that never ends makes later checks fail
        // instead of hanging the test.
        for (int i = 0; i < 120 && WorldTransition.active(); i++) play(host, 1);
    }

    @Test
    void aHidersPhotoIsFocusedShotUploadedFliesInAndIsSavedAsPngForAnOpAtTheVote() throws Exception {
        Hands.round(host, otto, "Anna=2\nOtto=1", host.self, otto);
        settle(); // the way into the round
        Hands.tap(host, GLFW.GLFW_KEY_BACKSLASH);
        host.tick(3);
        // Three ticks after the key is too early for the message; nine more ticks are enough.
        assertFalse(said(host.self, "Foto gespeichert"), "the camera focuses first");
        host.tick(9);
        assertTrue(said(host.self, "Foto gespeichert - es geht nach der Runde in die Wahl."));
        assertTrue(host.client.gui.lastFrame().blits.contains(KenChameleon.id("photo_own")), "the photo flies in");
        assertTrue(Hands.shows(host, "Anna"), "on a polaroid with the owner's name");
        // 480x360 is the photo size, checked again at the vote and in the saved PNG.
        assertEquals(480, Hands.pixels(host, KenChameleon.id("photo_own")).getWidth());
        assertEquals(360, Hands.pixels(host, KenChameleon.id("photo_own")).getHeight());

        // Otto skips one phase every 110 ticks until the vote opens.
        Hands.skipToVote(host, otto, 110);
        host.tick(2);
        assertEquals(1, PhotoClient.state);
        assertInstanceOf(VoteScreen.class, host.client.gui.screen());
        assertEquals(480, PhotoClient.photo("Anna").width());
        Path png = null;
        // This polls up to 40 times 50 ms apart, about two seconds, for the PNG to appear.
        for (int i = 0; i < 40 && png == null; i++) {
            Thread.sleep(50);
            try (Stream<Path> files = Files.walk(dir.resolve("versteck-screenshots"))) {
                // The match is Anna.png inside a folder whose name ends in " wald", the map of
                // this round.
                png = files.filter(f -> f.endsWith("Anna.png") && f.getParent().getFileName().toString().endsWith(" wald")).findFirst().orElse(null);
            } catch (java.io.IOException notYet) {
                // the folder is written in the background
            }
        }
        assertTrue(png != null && png.startsWith(dir.resolve("versteck-screenshots/casual")), "casual/<date time> wald/Anna.png");
        NativeImage saved = NativeImage.read(Files.newInputStream(png));
        assertEquals(480, saved.getWidth());
        // Stopping the game must reset the vote state to 0 and close the vote screen.
        host.command(otto, "/chameleon game stop");
        host.tick(3);
        assertEquals(0, PhotoClient.state);
        assertNull(host.client.gui.screen());
    }

    @Test
    void photoChunksFromTheServerArePutTogetherAndAChunkOfAnotherCountStartsOver() {
        NativeImage noise = new NativeImage(200, 150, false);
        Random random = new Random(5);
        // Random colours from a fixed seed keep the packed data large enough for several chunks,
        // and the same on every run.
        for (int y = 0; y < 150; y++) for (int x = 0; x < 200; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
        byte[] blob = MapImages.pack(noise);
        // This rounds up; for example, a 60000-byte blob gives (60000 + 27999) / 28000 = 3 chunks.
        int n = (blob.length + 27999) / 28000;
        assertTrue(n > 2, "a photo in several chunks");
        // Chunks n-1 down to 1 arrive first and out of order; the chunk with a different count
        // then discards them.
        for (int i = n - 1; i > 0; i--) send("Berta", i, n, blob);
        send("Berta", 0, n + 1, blob); // a chunk of another count drops what came before
        send("Berta", 0, n, blob);
        // Only chunk 0 of the new series has arrived, so there is no photo yet.
        assertNull(PhotoClient.photo("Berta"));
        for (int i = 1; i < n; i++) send("Berta", i, n, blob);
        PhotoClient.Photo photo = PhotoClient.photo("Berta");
        assertEquals(200, photo.width());
        // One pixel compared with the source shows that the chunks were joined in the right order.
        assertEquals(noise.getPixel(123, 45), Hands.pixels(host, photo.texture()).getPixel(123, 45));
    }

    static void send(String owner, int index, int total, byte[] blob) {
        // Slices chunk index out of the blob, with the last one shorter; index 2 of a 60000-byte
        // blob is bytes 56000 up to 60000.
        byte[] part = Arrays.copyOfRange(blob, index * 28000, Math.min(blob.length, (index + 1) * 28000));
        ServerPlayNetworking.send(host.self, new PhotoPayload(owner, index, total, part));
        host.tick(2);
    }

    @Test
    void aMapPictureIsTakenOnceEvenIfAskedTwiceAndThereIsNoPhotoFromTheDrone() {
        host.command(otto, "/chameleon game stop"); // no round (nothing to stop unless another test left one)
        host.command(host.self, "/chameleon map create berg");
        host.command(host.self, "/chameleon map create tal");
        host.command(host.self, "/chameleon map screenshot berg");
        host.command(host.self, "/chameleon map screenshot tal"); // while berg is pending: not taken
        host.tick(8);
        assertTrue(MapImages.has("berg"));
        // Only berg got an image; the request for tal was not taken within these eight ticks.
        assertFalse(MapImages.has("tal"));
        NativeImage shot = Hands.pixels(host, MapImages.texture("berg"));
        // Map pictures are 320x180, unlike the 480x360 photos.
        assertEquals(320, shot.getWidth());
        assertEquals(180, shot.getHeight());

        settle();
        host.command(host.self, "/chameleon player add Anna verstecker");
        host.tick(2);
        Hands.tap(host, GLFW.GLFW_KEY_E);
        play(host, 12);
        Pointer.click(host, Pointer.slot(10)); // watch mode
        assertTrue(Paint.watchMode);
        // If the capture counter is still equal after the key, no photo was taken from the drone.
        int taken = PhotoCapture.taken;
        Hands.tap(host, GLFW.GLFW_KEY_BACKSLASH);
        host.tick(12);
        assertEquals(taken, PhotoCapture.taken);
        assertTrue(Hands.shows(host, "Aus der Drohne gibt es kein Foto"));
        Hands.tap(host, GLFW.GLFW_KEY_X);
        Hands.tap(host, GLFW.GLFW_KEY_E);
        // Anna goes back to the lobby role so the shared players leave this test without a hider
        // role.
        host.command(host.self, "/chameleon player add Anna lobby");
        host.tick(2);
    }
}
