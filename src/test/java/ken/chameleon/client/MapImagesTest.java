/*
 * Sends map images to the admin's own client and checks what MapImages holds. Packed image bytes
 * create a texture with the same pixels. Empty bytes, or bytes that are no image, remove both the
 * map's image and its texture.
 */
package ken.chameleon.client;

import static ken.chameleon.client.Hands.fromServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import ken.chameleon.GameFixture;
import ken.chameleon.network.MapImagePayload;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The map image receiver that KenChameleonClient.onInitializeClient registers. */
class MapImagesTest extends GameFixture {
    /**
     * The player joins once in boot and is used by both tests, each on its own map name.
     */
    static ServerPlayer self;

    @BeforeAll
    static void boot() {
        self = host.join("Admin", true);
    }

    @Test
    void aMapImageFromTheServerIsShownAndEmptyDataRemovesIt() {
        NativeImage shot = new NativeImage(320, 180, false);
        // One known pixel is enough to prove that the texture was built from these bytes and is
        // not blank.
        shot.setPixel(5, 7, 0xFF112233);
        byte[] packed = MapImages.pack(shot);

        // Index 0 of a total of 1 sends the whole image in one chunk.
        fromServer(host, self, new MapImagePayload("wald", 0, 1, packed));
        assertTrue(MapImages.has("wald"));
        DynamicTexture texture = (DynamicTexture) host.client.getTextureManager().getTexture(MapImages.texture("wald"));
        assertNotNull(texture);
        assertEquals(0xFF112233, texture.getPixels().getPixel(5, 7));

        fromServer(host, self, new MapImagePayload("wald", 0, 1, new byte[0]));
        assertFalse(MapImages.has("wald"));
        assertNull(MapImages.texture("wald"));
    }

    @Test
    void bytesFromTheServerThatAreNoImageLeaveTheMapWithoutAnImage() {
        fromServer(host, self, new MapImagePayload("berg", 0, 1, MapImages.pack(new NativeImage(32, 18, false))));
        assertTrue(MapImages.has("berg"));
        // Three bytes that can't be read as an image drop the earlier image instead of keeping it.
        fromServer(host, self, new MapImagePayload("berg", 0, 1, new byte[] {1, 2, 3}));
        assertFalse(MapImages.has("berg"));
        assertNull(MapImages.texture("berg"));
    }
}
