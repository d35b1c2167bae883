package ken.chameleon.client;

import static ken.chameleon.client.Hands.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import ken.chameleon.KenChameleon;
import ken.chameleon.TestGame;
import ken.chameleon.client.gui.VoteScreen;
import ken.chameleon.client.model.PoseManager;
import ken.chameleon.network.DummySkinPayload;
import ken.chameleon.network.PaintingPayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.TutorialPayload;
import ken.chameleon.network.VoteStatePayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The clientbound receivers that onInitializeClient registers, each fed as the server sends its payload. */
class KenChameleonClientTest {
    @TempDir
    static Path dir;
    static Start host;
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        host = Start.start(dir);
        admin = host.join("Admin", true);
        gast = host.join("Gast", false);
        Hands.skipTutorial(host, admin, gast);
    }

    private static void toSelf(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        ServerPlayNetworking.send(admin, payload);
        host.tick(2);
    }

    /** A 64x64 skin of one colour, as the client packs it: deflate of ARGB, 4 bytes big-endian each. */
    static byte[] skin(int argb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            for (int i = 0; i < 64 * 64; i++) z.write(new byte[] {(byte) (argb >>> 24), (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb});
        }
        return out.toByteArray();
    }

    @Test
    void whatAnotherPlayerSendsComesBackThroughTheServer() throws Exception {
        host.send(gast, new PosePayload(0, "sitzen"));
        host.send(gast, new PaintingPayload(0, true));
        host.send(gast, new SkinPayload(0, 64, 64, skin(0xFF336699)));
        host.tick(4);
        int id = gast.getId();
        assertEquals("sitzen", RemoteSync.pose(id));
        assertTrue(RemoteSync.painting(id));
        DynamicTexture skin = (DynamicTexture) host.client.getTextureManager().getTexture(RemoteSync.skin(id));
        assertEquals(0xFF336699, skin.getPixels().getPixel(10, 10));

        host.send(gast, new SkinPayload(0, 64, 64, new byte[] {1, 2, 3})); // no deflate data: the old skin stays
        host.tick(3);
        assertEquals(0xFF336699, skin.getPixels().getPixel(10, 10));
        host.send(gast, new PosePayload(0, ""));
        host.send(gast, new PaintingPayload(0, false));
        host.send(gast, new SkinPayload(0, 0, 0, new byte[0]));
        host.tick(3);
        assertNull(RemoteSync.pose(id));
        assertFalse(RemoteSync.painting(id));
        assertNull(RemoteSync.skin(id));
    }

    @Test
    void theOwnPoseFromTheServerIsTakenUnlessItIsUnknown() {
        host.command(admin, "/chameleon player add Admin verstecker");
        host.tick(2);
        int self = host.client.player.getId();
        toSelf(new PosePayload(self, "winken"));
        assertEquals("winken", PoseManager.active());
        toSelf(new PosePayload(self, "gibtsnicht"));
        assertEquals("winken", PoseManager.active());
        host.command(admin, "/chameleon player remove Admin");
        host.tick(2);
    }

    @Test
    void aVoteStateOpensTheVoteScreenOnceAndStateZeroClosesIt() {
        toSelf(new VoteStatePayload(1, "Admin>\nGast>Admin", "", 0, ""));
        VoteScreen open = assertInstanceOf(VoteScreen.class, host.client.gui.screen());
        assertEquals("Admin", PhotoClient.VOTES.get("Gast"));
        toSelf(new VoteStatePayload(1, "Admin>Gast\nGast>Admin", "", 0, ""));
        assertEquals(open, host.client.gui.screen());
        assertEquals("Gast", PhotoClient.VOTES.get("Admin"));
        toSelf(VoteStatePayload.off());
        assertNull(host.client.gui.screen());
    }

    @Test
    void tutorialDummySkinsAndMapShotsFromTheServer() throws Exception {
        toSelf(new TutorialPayload(1, 3, false, 0, 0, 0, List.of()));
        toSelf(new TutorialPayload(1, 4, true, 0, 0, 0, List.of()));
        assertEquals(1, TutorialClient.area);
        assertTrue(Hands.soon(host, () -> shows(host, "1/5 Abgeschlossen")));
        toSelf(new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
        assertFalse(TutorialClient.active());

        toSelf(new DummySkinPayload("Bert", 64, 64, skin(0xFF00FF00)));
        assertEquals(KenChameleon.id("tutorial_dummy_bert"), RemoteSync.dummySkin("Bert"));
        assertNotNull(host.client.getTextureManager().getTexture(RemoteSync.dummySkin("Bert")));

        host.command(admin, "/chameleon map create wald");
        host.command(admin, "/chameleon map screenshot wald");
        host.tick(6);
        assertTrue(TestGame.said(admin, "Bild für Map 'wald' gespeichert."), TestGame.chat(admin).toString());
        assertTrue(MapImages.has("wald"));
    }
}
