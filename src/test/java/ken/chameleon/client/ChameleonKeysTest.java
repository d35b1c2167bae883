/*
 * Checks the mod's key bindings and the raw keys and buttons the client reads, each with the admin
 * in the role where it acts: hider or seeker in the lobby, or Verstecker. Gast is a second player
 * who receives the whistle and the relayed shot. Both skip the tutorial at boot, and lobby()
 * resets the admin to the lobby on the wanted side for the tests that need it.
 */
package ken.chameleon.client;

import static ken.chameleon.client.Hands.soon;
import static ken.chameleon.client.Hands.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import java.nio.file.Files;
import java.util.List;
import ken.chameleon.ChameleonSounds;
import ken.chameleon.GameFixture;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.model.PoseManager;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.game.Clones;
import ken.chameleon.game.Lobby;
import ken.chameleon.network.ShootPayload;
import net.minecraft.client.CameraType;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The mod's key bindings and the raw keys and buttons the client tick reads, each in the mode where it acts. */
class ChameleonKeysTest extends GameFixture {
    static ServerPlayer admin, gast;

    @BeforeAll
    static void boot() {
        Hands.skipTutorial(host, admin = host.join("Admin", true), gast = host.join("Gast", false));
    }

    /**
     * Presses or releases the key and ticks once, so the state change is handled before the caller
     * goes on.
     */
    private static void key(int key, boolean down) {
        host.client.keyboardHandler.press(key, down);
        host.tick();
    }

    private static void button(int button, boolean down) {
        host.client.mouseHandler.press(button, down);
        host.tick();
    }

    /** The admin in the lobby on the wanted side; G asks the server to switch sides. */
    private static void lobby(boolean seeker) {
        host.command(admin, "/chameleon player add Admin lobby");
        host.tick(2);
        // G only toggles, so it is tapped just when the side differs; the assert then shows the
        // server made the switch.
        if (Lobby.isSucherMode(admin) != seeker) tap(host, GLFW.GLFW_KEY_G);
        host.tick(2);
        assertEquals(seeker, Lobby.isSucherMode(admin));
    }

    @Test
    void theKeysAreInTheGamesOptionsAndTheFirstTicksSwapSneakAndSprint() throws Exception {
        assertTrue(List.of(host.client.options.keyMappings).containsAll(List.of(ChameleonKeys.ALL)));
        // The mod swaps the defaults: sneak on left control, sprint on left shift.
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_CONTROL), host.client.options.keyShift.getKey());
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_SHIFT), host.client.options.keySprint.getKey());
        List<String> saved = Files.readAllLines(dir.resolve("options.txt"));
        // In GLFW, 92 is backslash and 341 is left control, so the saved file has the photo key on
        // backslash and sneak on left control.
        assertTrue(saved.containsAll(List.of("key_key.ken-chameleon.photo:key.keyboard.92", "key_key.sneak:key.keyboard.341")), saved.toString());
    }

    @Test
    void aLobbyHiderSnapsRotatesWhistlesAndXEndsPaintAndSnap() {
        lobby(false);
        tap(host, GLFW.GLFW_KEY_C);
        assertTrue(SnapManager.active());
        assertEquals("winken", PoseManager.active()); // snapping takes a pose
        int turns = SnapManager.rotations();
        // R stays down over the press tick and five more ticks; across this hold the turn count
        // must rise by 2.
        key(GLFW.GLFW_KEY_R, true);
        host.tick(5);
        key(GLFW.GLFW_KEY_R, false);
        assertEquals(turns + 2, SnapManager.rotations()); // one turn each 5 ticks while R is held

        tap(host, GLFW.GLFW_KEY_P);
        host.tick();
        // Only the sound packets sent to Gast are kept; the newest must be the whistle.
        List<ClientboundSoundPacket> heard = host.packets(gast).stream().filter(p -> p instanceof ClientboundSoundPacket)
                .map(p -> (ClientboundSoundPacket) p).toList();
        assertEquals(ChameleonSounds.WHISTLE, heard.getLast().sound().value());

        tap(host, GLFW.GLFW_KEY_E);
        assertTrue(Paint.mode);
        button(1, true); // right: look around while held
        assertTrue(host.client.mouseHandler.isMouseGrabbed());
        button(1, false);
        assertFalse(host.client.mouseHandler.isMouseGrabbed());
        // The height is read before the drag to show that it rises.
        float height = OrbitCamera.heightOffset();
        host.client.mouseHandler.moveTo(960, 540);
        button(2, true); // middle: dragging up raises the camera
        // The drag goes 90 screen pixels up.
        host.client.mouseHandler.moveTo(960, 450);
        host.tick();
        button(2, false);
        assertTrue(OrbitCamera.heightOffset() > height);

        // X ends paint mode and snapping together and drops the pose.
        tap(host, GLFW.GLFW_KEY_X);
        assertFalse(Paint.mode || SnapManager.active());
        assertNull(PoseManager.active());
    }

    @Test
    void aLobbySeekerTogglesTheOrbitCameraWithF5AndShootsWithTheLeftButton() {
        lobby(false);
        // lobby(false) ran first, so this G switches to seeker, and first person follows within
        // soon's wait.
        tap(host, GLFW.GLFW_KEY_G);
        host.tick(2);
        assertTrue(Lobby.isSucherMode(admin));
        assertTrue(soon(host, () -> host.client.options.getCameraType() == CameraType.FIRST_PERSON));
        tap(host, GLFW.GLFW_KEY_F5);
        assertEquals(CameraType.THIRD_PERSON_BACK, host.client.options.getCameraType());
        tap(host, GLFW.GLFW_KEY_F5);
        assertTrue(soon(host, () -> host.client.options.getCameraType() == CameraType.FIRST_PERSON));

        int shots = host.received(gast, ShootPayload.class).size();
        // One press and release of the left button sends one shot, which reaches Gast under the
        // admin's id.
        button(0, true);
        button(0, false);
        host.tick();
        assertEquals(shots + 1, host.received(gast, ShootPayload.class).size());
        assertEquals(admin.getId(), host.received(gast, ShootPayload.class).getLast().entityId());
    }

    @Test
    void aHiderSetsAndRemovesACloneAndTakesAPhoto() {
        host.command(admin, "/chameleon player add Admin verstecker");
        host.tick(2);
        tap(host, GLFW.GLFW_KEY_Q);
        host.tick();
        assertEquals(1, Clones.of(admin).size());
        // With Shift held, Q removes a clone instead of setting one.
        key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        tap(host, GLFW.GLFW_KEY_Q);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertEquals(0, Clones.of(admin).size());

        int taken = PhotoCapture.taken;
        tap(host, GLFW.GLFW_KEY_BACKSLASH);
        // Twelve ticks give the photo time to be taken and counted in PhotoCapture.taken.
        host.tick(12);
        assertEquals(taken + 1, PhotoCapture.taken);
    }
}
