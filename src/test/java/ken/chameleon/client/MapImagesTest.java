package ken.chameleon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import host.Start;
import java.nio.file.Path;
import ken.chameleon.network.MapImagePayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map image receiver that KenChameleonClient.onInitializeClient registers. */
class MapImagesTest {
    @TempDir
    static Path dir;
    static Start host;
    static ServerPlayer self;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
        self = host.join("Admin", true);
    }

    @Test
    void aMapImageFromTheServerIsShownAndEmptyDataRemovesIt() {
        NativeImage shot = new NativeImage(320, 180, false);
        shot.setPixel(5, 7, 0xFF112233);
        byte[] packed = MapImages.pack(shot);

        ServerPlayNetworking.send(self, new MapImagePayload("wald", 0, 1, packed));
        host.tick(2);
        assertTrue(MapImages.has("wald"));
        DynamicTexture texture = (DynamicTexture) host.client.getTextureManager().getTexture(MapImages.texture("wald"));
        assertNotNull(texture);
        assertEquals(0xFF112233, texture.getPixels().getPixel(5, 7));

        ServerPlayNetworking.send(self, new MapImagePayload("wald", 0, 1, new byte[0]));
        host.tick(2);
        assertFalse(MapImages.has("wald"));
        assertNull(MapImages.texture("wald"));
    }

    @Test
    void bytesThatAreNoImageGiveNoImage() {
        assertNull(MapImages.toImage(new byte[] {1, 2, 3}));
        assertNull(MapImages.decode(ken.chameleon.KenChameleon.id("photo_x"), "x", new byte[] {1, 2, 3}, new int[2]));
    }
}
