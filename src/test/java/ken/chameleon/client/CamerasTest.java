/*
 * Drives the client through real key, mouse and scroll input to check the orbit camera, snapping,
 * spider climbing, watch mode, the freecam and the anchor. Anna is moved through host.self and
 * read through host.client.player; at() puts her in a role at a spot of her own, so blocks placed
 * or players placed by one test stay away from the others. Camera and paint state is read
 * statically, through OrbitCamera and Paint, and carries from one test to the next, so some tests
 * end by putting it back.
 */
package ken.chameleon.client;

import static ken.chameleon.client.Pointer.key;
import static ken.chameleon.client.Pointer.nudge;
import static ken.chameleon.client.Pointer.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import ken.chameleon.client.camera.OrbitCamera;
import ken.chameleon.client.paint.Paint;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The orbit camera, snapping, spider climbing, watch mode with spectating, the freecam and the anchor. */
class CamerasTest extends GameFixture {
    /**
     * Otto, Berta and Carl are only made Verstecker in the watch-mode test; elsewhere they just
     * stand in the game.
     */
    static ServerPlayer otto, berta, carl;

    @BeforeAll
    static void boot() {
        host.join("Anna", true);
        otto = host.join("Otto", false);
        berta = host.join("Berta", false);
        carl = host.join("Carl", false);
        // Two ticks let all four joins settle before any test runs.
        host.tick(2);
    }

    /** Anna alone at a spot of her own, in the role, the camera as it starts. */
    static LocalPlayer at(String role, double x, double z) {
        // Going back to the lobby first makes the role command below a real change, so the role's
        // camera starts from scratch.
        host.command(host.self, "/chameleon player add Anna lobby");
        host.tick(2);
        host.command(host.self, "/chameleon player add Anna " + role);
        host.self.teleportTo(x, 64, z);
        // Three ticks let the role and the teleport reach the client before its player is
        // returned.
        host.tick(3);
        return host.client.player;
    }

    static Camera camera() { return host.client.gameRenderer.mainCamera(); }

    /**
     * Presses, ticks and releases without a tick after the release; callers tick afterwards to see
     * the effect.
     */
    static void hold(int key, int ticks) {
        key(host, key, true);
        host.tick(ticks);
        key(host, key, false);
    }

    @Test
    void theOrbitCameraTurnsWithTheMouseAndZoomsWithinItsLimits() {
        LocalPlayer p = at("verstecker", 40.5, 0.5);
        // The pivot is the middle of the body; the zoom checks measure the camera's distance from
        // it.
        Vec3 pivot = p.position().add(0, p.getBbHeight() / 2, 0);
        // 2000 pixels down drives the pitch into its limit.
        nudge(host, 0, 2000);
        assertEquals(85, camera().getXRot(), 1e-4, "looking down at most 85 degrees");
        float yaw = camera().getYRot();
        // At 0.15 degrees a pixel, 200 pixels right turn the yaw by 30 and 400 pixels up take the
        // pitch from 85 to 85 − 60 = 25.
        nudge(host, 200, -400);
        assertEquals(yaw + 30, camera().getYRot(), 1e-4, "0.15 degrees a pixel");
        assertEquals(25, camera().getXRot(), 1e-4);
        for (int i = 0; i < 20; i++) host.client.mouseHandler.scroll(-1);
        // The zoom eases, so 15 ticks pass before the farthest distance of 8 is read.
        host.tick(15);
        assertEquals(8, camera().position().distanceTo(pivot), 0.01);
        for (int i = 0; i < 20; i++) host.client.mouseHandler.scroll(1);
        host.tick();
        assertEquals(1.5, camera().position().distanceTo(pivot), 0.01);
        // Paint mode lowers the near limit to 0.7; after paint closes, one scroll pulls the
        // distance back to 1.5.
        Hands.tap(host, GLFW.GLFW_KEY_E);
        for (int i = 0; i < 3; i++) host.client.mouseHandler.scroll(1);
        assertEquals(0.7f, OrbitCamera.distance(), "closer while painting");
        Hands.tap(host, GLFW.GLFW_KEY_E);
        host.client.mouseHandler.scroll(1);
        assertEquals(1.5f, OrbitCamera.distance());
        // Five steps from 1.5 to 4 means 0.5 a step.
        for (int i = 0; i < 5; i++) host.client.mouseHandler.scroll(-1); // back to 4 blocks
    }

    @Test
    void aSeekerBlendsIntoTheOrbitToPaintAndTheRaisedCameraSettlesAfterwards() {
        LocalPlayer p = at("sucher", 0.5, 40.5);
        play(host, 10); // out of the last role's orbit
        assertEquals(CameraType.FIRST_PERSON, host.client.options.getCameraType());
        // For a seeker, paint mode leaves first person for the orbit and fades it in over several
        // ticks.
        Hands.tap(host, GLFW.GLFW_KEY_E);
        assertEquals(CameraType.THIRD_PERSON_BACK, host.client.options.getCameraType());
        assertTrue(OrbitCamera.blend() < 1, "the blend has only begun");
        // Eight more ticks finish the blend.
        play(host, 8);
        assertEquals(1, OrbitCamera.blend());
        double y = camera().position().y;
        // The middle button drags the camera's height; y is read beforehand to compare against.
        host.client.mouseHandler.moveTo(960, 540);
        host.client.mouseHandler.press(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, true);
        host.tick();
        host.client.mouseHandler.moveTo(960, 540 - 135); // 45 GUI pixels up: half a block
        host.tick();
        host.client.mouseHandler.press(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, false);
        host.tick();
        // 135 screen pixels are 45 GUI pixels here, a GUI scale of 3, and 45 GUI pixels give 0.5
        // blocks, so 90 GUI pixels raise the camera one block.
        assertEquals(0.5, OrbitCamera.heightOffset(), 1e-4);
        assertEquals(y + 0.5, camera().position().y, 1e-3);
        Hands.tap(host, GLFW.GLFW_KEY_E);
        // After paint closes, 12 ticks let the blend reach 0 and the offset sink, ending in first
        // person exactly at the eye.
        play(host, 12);
        assertEquals(0, OrbitCamera.blend());
        assertTrue(OrbitCamera.heightOffset() < 0.01, "sinks back while the orbit fades out");
        assertEquals(CameraType.FIRST_PERSON, host.client.options.getCameraType());
        assertEquals(p.getEyePosition(), camera().position());
    }

    @Test
    void snappingNeedsABlockWithinReachStepsBySixteenthsAndTheLockHoldsIt() {
        LocalPlayer p = at("verstecker", -40.5, 0.5);
        // Six blocks above the ground nothing solid is near the body, so C must not snap.
        host.self.teleportTo(-40.5, 70, 0.5);
        host.tick(2);
        Hands.tap(host, GLFW.GLFW_KEY_C);
        assertFalse(SnapManager.active(), "nothing solid within a block of the body");
        host.self.teleportTo(-40.5, 64, 0.5);
        host.tick(3);
        Hands.tap(host, GLFW.GLFW_KEY_C);
        assertTrue(SnapManager.active());
        // While snapped, physics is off and the body moves only in set steps.
        assertTrue(p.noPhysics);
        Vec3 start = p.position();
        hold(GLFW.GLFW_KEY_W, 1); // one step forward, where the camera looks (south)
        hold(GLFW.GLFW_KEY_SPACE, 1);
        // Steps ease in, so 15 ticks pass before the position is compared.
        host.tick(15);
        // Each step is 1/16 block, one forward in z and one up; comparing strings demands exact
        // values.
        assertEquals(start.add(0, 1 / 16.0, 1 / 16.0).toString(), p.position().toString());
        hold(host.client.options.keyShift.getKey().getValue(), 1); // sneak: a step down
        host.tick(15);
        assertEquals(start.y, p.getY(), 1e-9);
        float yaw = p.getYRot();
        // Held for one tick, R turns the body by 45 degrees, eased in over the next 30 ticks.
        hold(GLFW.GLFW_KEY_R, 1);
        host.tick(30); // the body eases round
        assertEquals(yaw + 45, p.getYRot(), 1e-4, "a turn of 45 degrees");

        Hands.tap(host, GLFW.GLFW_KEY_E); // the lock: slot 6, then a click
        play(host, 3);
        Hands.tap(host, GLFW.GLFW_KEY_1 + 5);
        Pointer.click(host, 960, 800);
        // The click with slot 6 chosen turns the movement lock on.
        assertTrue(Paint.movementLocked);
        Hands.tap(host, GLFW.GLFW_KEY_E);
        assertTrue(Paint.movementLocked, "a Verstecker stays locked after painting");
        Vec3 locked = p.position();
        // Four ticks of W while locked must leave the position unchanged.
        hold(GLFW.GLFW_KEY_W, 4);
        host.tick(10);
        assertEquals(locked, p.position());
        Hands.tap(host, GLFW.GLFW_KEY_X); // free movement: no lock, no snapping, no pose
        assertFalse(Paint.movementLocked || SnapManager.active() || p.noPhysics);
        assertNull(ken.chameleon.client.model.PoseManager.active());
    }

    @Test
    void aVersteckerClimbsAWallLikeASpiderAndHangsThereWithoutFalling() {
        LocalPlayer p = at("verstecker", 0.5, -39.5);
        // Ten rows of stone, y 64 to 73, three blocks wide at z −39, make a wall beside Anna at z
        // −39.5.
        for (int y = 64; y < 74; y++) for (int x = -1; x <= 1; x++) host.self.level().setBlockAndUpdate(new BlockPos(x, y, -39), Blocks.STONE.defaultBlockState());
        key(host, GLFW.GLFW_KEY_SPACE, true);
        // Holding space against the wall starts climbing within three ticks.
        host.tick(3);
        assertTrue(KenChameleonClient.isSpiderClimbing());
        double y = p.getY();
        host.tick(5);
        assertEquals(y + 1.0, p.getY(), 1e-6, "0.2 blocks a tick");
        key(host, GLFW.GLFW_KEY_SPACE, false);
        host.tick(2);
        // Two ticks after release let the climb stop before the hanging height is taken.
        y = p.getY();
        host.tick(10);
        assertEquals(y, p.getY(), 1e-9, "hangs still");
        assertEquals(0, p.fallDistance);
        // Sneaking moves down at the same 0.2 a tick: five ticks make one block.
        hold(host.client.options.keyShift.getKey().getValue(), 5);
        host.tick();
        assertEquals(y - 1.0, p.getY(), 1e-6);
        hold(host.client.options.keyShift.getKey().getValue(), 10); // down to the ground, where the wall lets go
        host.tick(2);
        // The ground stops the descent at exactly 64 and ends the climb.
        assertEquals(64, p.getY(), 1e-6);
        assertFalse(KenChameleonClient.isSpiderClimbing());
    }

    @Test
    void watchModeSpectatesTheOthersTheFreecamFliesAndTheAnchorHoldsTheBody() {
        host.command(host.self, "/chameleon player add Otto verstecker");
        host.command(host.self, "/chameleon player add Berta verstecker");
        host.command(host.self, "/chameleon player add Carl verstecker");
        // Three hiders stand a few blocks around Anna's spot at 40.5, 40.5.
        otto.teleportTo(45.5, 64, 45.5);
        berta.teleportTo(35.5, 64, 45.5);
        carl.teleportTo(40.5, 64, 50.5);
        LocalPlayer p = at("verstecker", 40.5, 40.5);
        Hands.tap(host, GLFW.GLFW_KEY_E);
        // Twelve ticks let paint mode settle before the first click.
        play(host, 12);
        Pointer.click(host, Pointer.slot(10)); // the field glass
        assertTrue(Paint.watchMode && Paint.movementLocked);
        assertEquals(Paint.Tool.WATCH_VERSTECKER, Paint.tool);

        Pointer.click(host, 960, 540); // the first hider by id, then the next, then with Shift the one before
        // Otto joined before Berta and Carl, so he has the lowest id of the three hiders and comes
        // first.
        assertEquals(otto.getId(), OrbitCamera.spectateTarget.getId());
        assertTrue(KenChameleonClient.isSpectating() && host.client.mouseHandler.isMouseGrabbed());
        // The vector from the camera to Otto's middle, normalised, must point almost along the
        // camera's forward vector: a dot product above 0.999.
        Vec3 look = OrbitCamera.spectateTarget.position().add(0, OrbitCamera.spectateTarget.getBbHeight() / 2, 0).subtract(camera().position());
        assertTrue(look.normalize().dot(new Vec3(camera().forwardVector().x(), camera().forwardVector().y(), camera().forwardVector().z())) > 0.999,
                "the camera looks at Otto");
        Pointer.click(host, 960, 540);
        assertEquals(berta.getId(), OrbitCamera.spectateTarget.getId());
        key(host, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        // With Shift held, two steps back go from Berta to Otto, then wrap round to Carl.
        Pointer.click(host, 960, 540);
        Pointer.click(host, 960, 540);
        key(host, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertEquals(carl.getId(), OrbitCamera.spectateTarget.getId(), "back past the first to the last");
        Hands.tap(host, GLFW.GLFW_KEY_1 + 1);
        // All four players are Verstecker here, so slot 2 only brings up the no-seeker hint.
        Pointer.click(host, 960, 540);
        play(host, 3);
        assertTrue(Hands.shows(host, "Kein Sucher da"));

        Hands.tap(host, GLFW.GLFW_KEY_1 + 2);
        Pointer.click(host, 960, 540);
        // Slot 3 starts the freecam and ends spectating.
        assertTrue(Freecam.active());
        assertNull(OrbitCamera.spectateTarget);
        Vec3 from = camera().position();
        Vec3 ahead = new Vec3(camera().forwardVector().x(), camera().forwardVector().y(), camera().forwardVector().z());
        hold(GLFW.GLFW_KEY_W, 5);
        host.tick();
        // Five ticks at 0.7 blocks a tick make 3.5 blocks along the look direction.
        assertEquals(0, from.add(ahead.scale(3.5)).distanceTo(camera().position()), 1e-4, "0.7 blocks a tick");
        assertEquals(new Vec3(40.5, 64, 40.5), p.position(), "the body stays");
        hold(host.client.options.keyShift.getKey().getValue(), 20); // down until the ground stops it
        host.tick();
        double y = camera().position().y;
        // The camera's box is 0.4 high, so resting on ground at 64 puts its centre at least 0.2
        // above it.
        assertTrue(y >= 64.2 && y < 64.2 + 0.175, "the camera's box of 0.4 rests on the ground: " + y);

        // 40.8 lies 0.3 blocks off the anchor.
        host.self.teleportTo(40.8, 64, 40.5); // a small drift is pulled back to the anchor
        host.tick(3);
        assertEquals(new Vec3(40.5, 64, 40.5), p.position());
        host.self.teleportTo(44.5, 64, 40.5); // a teleport moves the anchor
        host.tick(3);
        assertEquals(new Vec3(44.5, 64, 40.5), p.position());

        Hands.pressButton(host, GLFW.GLFW_MOUSE_BUTTON_RIGHT); // the mouse free again for the hotbar
        Hands.tap(host, GLFW.GLFW_KEY_1 + 5);
        // The click on slot 6 leaves watch mode and the freecam and unlocks movement while paint
        // stays open; E then closes paint for whatever runs next.
        Pointer.click(host, 960, 540);
        assertFalse(Paint.watchMode || Freecam.active() || Paint.movementLocked);
        assertTrue(Paint.mode);
        Hands.tap(host, GLFW.GLFW_KEY_E);
    }
}
