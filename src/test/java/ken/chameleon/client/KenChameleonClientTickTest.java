/*
 * Switches the admin's role by command and drives keys and mouse to test the client tick. It
 * checks the camera each role uses, that a role change drops paint mode, and what the tick sends
 * on: pose, hitboxes and skin, with a second skin change within five ticks held back. It also
 * checks the state cleared on leaving and sent again on rejoining. Results are read on the server
 * through KenChameleon and PoseHitboxes, and from what the second player received. Both players
 * join once in boot and are shared by all tests.
 */
package ken.chameleon.client;

import static ken.chameleon.client.Hands.soon;
import static ken.chameleon.client.Hands.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.KenChameleon;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Lobby;
import ken.chameleon.game.PoseHitboxes;
import ken.chameleon.network.PaintingPayload;
import ken.chameleon.network.PhotoPayload;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.SkinPayload;
import ken.chameleon.network.TutorialPayload;
import ken.chameleon.network.VoteStatePayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client tick's modes, what it syncs to the server, and leaving the server. */
class KenChameleonClientTickTest extends GameFixture {
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        Hands.skipTutorial(host, admin = host.join("Admin", true), gast = host.join("Gast", false));
    }

    private static void role(String role) {
        // An empty role removes the admin instead of adding one; two ticks follow each change so
        // the client sees it.
        host.command(admin, "/chameleon player " + (role.isEmpty() ? "remove Admin" : "add Admin " + role));
        host.tick(2);
    }

    private static CameraType camera() {
        return host.client.options.getCameraType();
    }

    @Test
    void eachRoleHasItsModeAndAChangeOfRoleStartsClean() {
        role("verstecker");
        assertEquals(CameraType.THIRD_PERSON_BACK, camera());
        tap(host, GLFW.GLFW_KEY_E);
        assertTrue(Paint.mode);
        role("sucher");
        assertFalse(Paint.mode); // the change of mode left the paint editor
        // The switch to first person is awaited with soon, since it may take longer than the two
        // ticks that role() gives.
        assertTrue(soon(host, () -> camera() == CameraType.FIRST_PERSON));

        role("lobby");
        // The lobby has two sides; tapping G only in seeker mode puts the admin on the hider side
        // whatever an earlier test left.
        if (Lobby.isSucherMode(admin)) tap(host, GLFW.GLFW_KEY_G); // the hider side
        assertEquals(CameraType.THIRD_PERSON_BACK, camera());
        role("");
        assertEquals(CameraType.FIRST_PERSON, camera());
    }

    @Test
    void thePoseWithItsHitboxesAndTheThrottledSkinReachTheServerAndTheSkinIsDroppedWhenTheRoleEnds() {
        role("verstecker");
        tap(host, GLFW.GLFW_KEY_C); // snapping takes a pose
        host.tick();
        assertEquals("winken", KenChameleon.poseOf(admin.getUUID()));
        assertFalse(PoseHitboxes.world(admin).isEmpty());
        // Gast's last pose payload shows that the server passed the pose on to the other player.
        assertEquals("winken", host.received(gast, PosePayload.class).getLast().pose());
        tap(host, GLFW.GLFW_KEY_C);

        // This is a baseline count, because earlier tests may already have sent skins to Gast.
        int skins = host.received(gast, SkinPayload.class).size();
        tap(host, GLFW.GLFW_KEY_E); // the paint skin is made and sent
        assertNotNull(KenChameleon.skinOf(admin.getUUID()));
        assertEquals(skins + 1, host.received(gast, SkinPayload.class).size());

        // a second change within 5 ticks of painting waits for its turn: the whole body filled with Shift + bucket
        tap(host, GLFW.GLFW_KEY_1 + 3);
        host.client.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Hands.pressButton(host, 0);
        host.client.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // One tick after the fill the count is unchanged, because the skin is held back.
        host.tick();
        assertEquals(skins + 1, host.received(gast, SkinPayload.class).size());
        host.tick(2);
        // Two ticks later the held-back skin is sent, so the throttle releases it within three
        // ticks of the fill.
        assertEquals(skins + 2, host.received(gast, SkinPayload.class).size());
        tap(host, GLFW.GLFW_KEY_X);

        role("");
        host.tick();
        assertNull(KenChameleon.skinOf(admin.getUUID()));
        // Ending the role sends Gast a skin with no data, which is how the skin is dropped on
        // other clients.
        assertEquals(0, host.received(gast, SkinPayload.class).getLast().data().length);
        assertNull(KenChameleon.poseOf(admin.getUUID()));
    }

    @Test
    void leavingTheServerClearsItsStateAndTheNextServerIsToldAgain() {
        role("lobby");
        if (Lobby.isSucherMode(admin)) tap(host, GLFW.GLFW_KEY_G);
        tap(host, GLFW.GLFW_KEY_C); // a pose
        tap(host, GLFW.GLFW_KEY_C);
        tap(host, GLFW.GLFW_KEY_E); // painting
        host.send(gast, new PosePayload(0, "sitzen"));
        ServerPlayNetworking.send(admin, new TutorialPayload(2, 0, false, 0, 0, 0, List.of()));
        // A blank 48x36 image, packed the way MapImages does it, is sent as one complete chunk:
        // index 0 of a total of 1.
        ServerPlayNetworking.send(admin, new PhotoPayload("Gast", 0, 1, MapImages.pack(new NativeImage(48, 36, false))));
        ServerPlayNetworking.send(admin, new VoteStatePayload(1, "", "", 0, ""));
        host.tick(3);
        assertEquals("sitzen", RemoteSync.pose(gast.getId()));
        assertEquals(1, PhotoClient.photos().size());
        assertTrue(TutorialClient.active() && PhotoClient.state == 1);

        // One tick after leaving, the client must have reset remote poses, the tutorial, the vote
        // state and the photos.
        host.leave(admin);
        host.tick();
        assertNull(RemoteSync.pose(gast.getId()));
        assertFalse(TutorialClient.active());
        assertEquals(0, PhotoClient.state);
        assertTrue(PhotoClient.photos().isEmpty());

        // The static admin is reassigned so the rest of this test and later tests use the new
        // server player.
        admin = host.join("Admin", true);
        host.tick(3);
        // Paint mode survives the leave, and the new server is told again: Gast's last
        // PaintingPayload carries the new entity id with painting true, and hitboxes exist again.
        assertTrue(Paint.mode);
        PaintingPayload painting = host.received(gast, PaintingPayload.class).getLast();
        assertEquals(admin.getId(), painting.entityId());
        assertTrue(painting.painting());
        assertFalse(PoseHitboxes.world(admin).isEmpty());
        tap(host, GLFW.GLFW_KEY_X);
    }
}
