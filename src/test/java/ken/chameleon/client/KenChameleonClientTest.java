/*
 * Feeds the client's clientbound receivers in two ways: the second player sends a payload that the
 * server passes on, or a payload goes straight to the admin's connection followed by two ticks. It
 * checks what lands in RemoteSync, PoseManager, PhotoClient.VOTES, TutorialClient and MapImages.
 * It also checks whether empty or unreadable data clears state or keeps it. Both players join once
 * for all tests and skip the tutorial, so state can carry from one test into the next.
 */
package ken.chameleon.client;

import static ken.chameleon.client.Hands.fromServer;
import static ken.chameleon.client.Hands.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import ken.chameleon.GameFixture;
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
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The clientbound receivers that onInitializeClient registers, each fed as the server sends its payload. */
class KenChameleonClientTest extends GameFixture {
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        Hands.skipTutorial(host, admin = host.join("Admin", true), gast = host.join("Gast", false));
    }

    @Test
    void whatAnotherPlayerSendsComesBackThroughTheServer() {
        host.send(gast, new PosePayload(0, "sitzen"));
        host.send(gast, new PaintingPayload(0, true));
        host.send(gast, new SkinPayload(0, 64, 64, TestGame.skin(0xFF336699)));
        host.tick(4);
        // The payloads carry 0, yet the client finds their data under Gast's own entity id.
        int id = gast.getId();
        assertEquals("sitzen", RemoteSync.pose(id));
        assertTrue(RemoteSync.painting(id));
        DynamicTexture skin = (DynamicTexture) host.client.getTextureManager().getTexture(RemoteSync.skin(id));
        assertEquals(0xFF336699, skin.getPixels().getPixel(10, 10));

        host.send(gast, new SkinPayload(0, 64, 64, new byte[] {1, 2, 3})); // no deflate data: the old skin stays
        host.tick(3);
        // The same texture object is read again, so this proves its pixels were not overwritten by
        // the broken data.
        assertEquals(0xFF336699, skin.getPixels().getPixel(10, 10));
        host.send(gast, new PosePayload(0, ""));
        host.send(gast, new PaintingPayload(0, false));
        // An empty pose, false and a zero-size skin each clear their entry, as the three asserts
        // below show.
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
        // The payload targets the client's own entity id; fromServer has already ticked twice, so
        // the result can be read at once.
        fromServer(host, admin, new PosePayload(self, "winken"));
        assertEquals("winken", PoseManager.active());
        // A pose name the client doesn't know leaves the previous pose active.
        fromServer(host, admin, new PosePayload(self, "gibtsnicht"));
        assertEquals("winken", PoseManager.active());
        // This undoes the role added above so the shared admin enters other tests without one.
        host.command(admin, "/chameleon player remove Admin");
        host.tick(2);
    }

    @Test
    void aVoteStateOpensTheVoteScreenOnceAndStateZeroClosesIt() {
        fromServer(host, admin, new VoteStatePayload(1, "Admin>\nGast>Admin", "", 0, ""));
        VoteScreen open = assertInstanceOf(VoteScreen.class, host.client.gui.screen());
        // Each line reads as voter>choice, so "Gast>Admin" maps Gast to Admin; Admin's empty
        // choice gets filled in by the second state.
        assertEquals("Admin", PhotoClient.VOTES.get("Gast"));
        fromServer(host, admin, new VoteStatePayload(1, "Admin>Gast\nGast>Admin", "", 0, ""));
        // This compares the screen object itself, so a second state updates the open screen and
        // does not open a new one.
        assertEquals(open, host.client.gui.screen());
        assertEquals("Gast", PhotoClient.VOTES.get("Admin"));
        fromServer(host, admin, VoteStatePayload.off());
        assertNull(host.client.gui.screen());
    }

    @Test
    void tutorialDummySkinsAndMapShotsFromTheServer() {
        fromServer(host, admin, new TutorialPayload(1, 3, false, 0, 0, 0, List.of()));
        fromServer(host, admin, new TutorialPayload(1, 4, true, 0, 0, 0, List.of()));
        assertEquals(1, TutorialClient.area);
        // The text appears only after an animation in real time, so it is polled with soon instead
        // of a fixed tick count.
        assertTrue(Hands.soon(host, () -> shows(host, "1/5 Abgeschlossen")));
        fromServer(host, admin, new TutorialPayload(-1, 0, false, 0, 0, 0, List.of()));
        assertFalse(TutorialClient.active());

        fromServer(host, admin, new DummySkinPayload("Bert", 64, 64, TestGame.skin(0xFF00FF00)));
        // The texture id is the dummy's name in lower case under the mod's namespace, so "Bert"
        // gives tutorial_dummy_bert.
        assertEquals(KenChameleon.id("tutorial_dummy_bert"), RemoteSync.dummySkin("Bert"));
        assertNotNull(host.client.getTextureManager().getTexture(RemoteSync.dummySkin("Bert")));

        host.command(admin, "/chameleon map create wald");
        host.command(admin, "/chameleon map screenshot wald");
        // Six ticks pass before both the chat confirmation and the stored image are checked.
        host.tick(6);
        // The admin's chat log is the failure message, showing what was said instead.
        assertTrue(TestGame.said(admin, "Bild für Map 'wald' gespeichert."), TestGame.chat(admin).toString());
        assertTrue(MapImages.has("wald"));
    }
}
