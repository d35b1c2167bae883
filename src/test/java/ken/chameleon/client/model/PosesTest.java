package ken.chameleon.client.model;

import static ken.chameleon.client.Pointer.key;
import static ken.chameleon.client.Pointer.nudge;
import static ken.chameleon.client.Pointer.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import ken.chameleon.GameFixture;
import ken.chameleon.client.Hands;
import ken.chameleon.client.Pointer;
import ken.chameleon.client.SnapManager;
import ken.chameleon.client.gui.PoseWheel;
import ken.chameleon.client.paint.Paint;
import ken.chameleon.client.render.HiderRenderStateAccess;
import ken.chameleon.game.PoseHitboxes;
import ken.chameleon.network.PosePayload;
import ken.chameleon.network.ReloadPayload;
import ken.chameleon.network.ShootPayload;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The poses of a Verstecker (the wheel on F, PoseManager, the hitboxes the server is sent) and the animations of other players. */
class PosesTest extends GameFixture {
    static ServerPlayer otto;
    static List<String> poses = new ArrayList<>();

    @BeforeAll
    static void boot() {
        host.join("Anna", true);
        otto = host.join("Otto", false);
        poses.addAll(JsonParser.parseReader(new InputStreamReader(PosesTest.class.getResourceAsStream(
                "/assets/ken-chameleon/animations/verstecker.pose.json"))).getAsJsonObject().getAsJsonObject("animations").keySet());
        host.command(host.self, "/chameleon player add Anna verstecker");
        host.tick(3);
    }

    static List<String> posesShown() {
        play(host, 8);
        return host.client.gui.lastFrame().texts.stream().filter(poses::contains).toList();
    }

    /** Each box as its corners relative to the feet. */
    static String local(List<AABB> boxes, LocalPlayer p) {
        return boxes.stream().map(b -> String.format("%.4f %.4f %.4f %.4f %.4f %.4f", b.minX - p.getX(), b.minY - p.getY(),
                b.minZ - p.getZ(), b.maxX - p.getX(), b.maxY - p.getY(), b.maxZ - p.getZ())).toList().toString();
    }

    /** The boxes the server holds for Anna are the client's boxes of her current pose. */
    static String serverHasTheClientsBoxes() {
        LocalPlayer p = host.client.player;
        String server = local(PoseHitboxes.world(host.self), p);
        assertEquals(local(HiderHitbox.worldBoxes(p.getX(), p.getY(), p.getZ(), p.getYRot()), p), server);
        return server;
    }

    static void sprint() {
        key(host, host.client.options.keySprint.getKey().getValue(), true);
        key(host, GLFW.GLFW_KEY_W, true);
        host.tick();
        key(host, GLFW.GLFW_KEY_W, false);
        key(host, host.client.options.keySprint.getKey().getValue(), false);
        host.tick(3);
    }

    @Test
    void thePoseWheelOffersThePosesOfVersteckerPoseJsonInFileOrder() {
        assertTrue(poses.size() > 9, "more than one page");
        key(host, GLFW.GLFW_KEY_F, true);
        host.tick();
        assertTrue(PoseWheel.isOpen());
        java.util.Map<Integer, List<String>> pages = new java.util.TreeMap<>(); // the wheel opens on the page seen last
        for (int i = 0; i < PoseWheel.pages(); i++) {
            pages.put(PoseWheel.page(), posesShown());
            host.client.mouseHandler.scroll(-1);
        }
        assertEquals(9, pages.get(0).size());
        assertEquals(poses, pages.values().stream().flatMap(List::stream).toList());
        key(host, GLFW.GLFW_KEY_F, false); // on the centre: no pose
        host.tick(2);
        assertFalse(PoseWheel.isOpen());
        assertNull(PoseManager.active());
    }

    @Test
    void snappingTakesAPoseTheWheelPicksOneTheCentreDropsItAndTheServerGetsItsBoxes() {
        int anna = host.self.getId();
        Hands.tap(host, GLFW.GLFW_KEY_C);
        assertTrue(SnapManager.active());
        assertEquals(poses.get(0), PoseManager.active(), "without a pose before, snapping takes the first one");
        sprint();
        assertFalse(SnapManager.active());
        assertNull(PoseManager.active());

        String plain = serverHasTheClientsBoxes();
        key(host, GLFW.GLFW_KEY_F, true);
        host.tick();
        nudge(host, 30, 0); // to the right: the third wedge
        key(host, GLFW.GLFW_KEY_F, false);
        host.tick(3);
        assertEquals(poses.get(2), PoseManager.active());
        assertEquals(new PosePayload(anna, poses.get(2)), host.received(otto, PosePayload.class).getLast());
        assertNotEquals(plain, serverHasTheClientsBoxes());
        sprint();
        Hands.tap(host, GLFW.GLFW_KEY_C);
        assertEquals(poses.get(2), PoseManager.active(), "snapping takes the last pose again");
        Hands.tap(host, GLFW.GLFW_KEY_C);

        key(host, GLFW.GLFW_KEY_F, true);
        host.tick();
        assertEquals(poses.get(2), PoseWheel.currentSelection(), "the wheel opens on the pose taken");
        nudge(host, 8, 0); // a short move: the centre
        key(host, GLFW.GLFW_KEY_F, false);
        host.tick(3);
        assertNull(PoseManager.active());
        assertEquals(new PosePayload(anna, ""), host.received(otto, PosePayload.class).getLast());
        assertEquals(plain, serverHasTheClientsBoxes());

        // paint mode: the pose slot opens the wheel until a click, F holds it open until let go
        Hands.tap(host, GLFW.GLFW_KEY_E);
        play(host, 4);
        Hands.tap(host, GLFW.GLFW_KEY_1 + 4);
        assertTrue(PoseWheel.isOpen());
        play(host, 4);
        Pointer.click(host, 1092, 180); // the arrow right of the title "Posen [1/2]"
        assertEquals(1, PoseWheel.page());
        Pointer.click(host, 960, 540 - 150); // above the middle: the first wedge
        assertEquals(poses.get(9), PoseManager.active());
        assertFalse(PoseWheel.isOpen());
        assertEquals(Paint.Tool.BRUSH, Paint.tool, "back to the tool before");
        key(host, GLFW.GLFW_KEY_F, true);
        host.client.mouseHandler.moveTo(960 + 30, 540);
        host.tick(2);
        assertTrue(PoseWheel.isOpen());
        key(host, GLFW.GLFW_KEY_F, false);
        host.tick(2);
        assertNull(PoseManager.active());
        Hands.tap(host, GLFW.GLFW_KEY_E);
    }

    /** Otto's Right Arm (x, y, z turn) in the pose the next frame draws him with. */
    static float[] rightArm(RoleAnimations anims, boolean gun) {
        HiderRenderStateAccess s = Hands.renderState(host, otto);
        float[] arm = AnimController.get(otto.getId()).update(s.kenchameleon$animState(), s.kenchameleon$poseName(), s.kenchameleon$pitch(),
                s.kenchameleon$animTime(), anims, gun).get("Right Arm");
        return arm == null ? new float[6] : arm;
    }

    static float rightArm() { return rightArm(RoleAnimations.SUCHER, true)[0]; }

    @Test
    void anotherHidersPoseAndAnotherSeekersShotAndReloadAreAnimated() {
        host.command(host.self, "/chameleon player add Otto verstecker");
        otto.teleportTo(0.5, 64, 3.5);
        host.send(otto, new PosePayload(0, "tpose"));
        host.tick(8);
        assertEquals(RoleAnimations.VERSTECKER.sample("tpose", 0).get("Right Arm")[2], rightArm(RoleAnimations.VERSTECKER, false)[2]);

        host.command(host.self, "/chameleon player add Otto sucher");
        host.tick(5);
        assertEquals(0, rightArm());
        host.send(otto, new ShootPayload(otto.getId(), 42));
        host.tick(3); // the server passes it on, the client takes it, two frames later the shot is 0.05 s old
        assertEquals(RoleAnimations.SUCHER.sample("Shoot", 0.05f).get("Right Arm")[0], rightArm());
        host.tick(5);
        assertEquals(0, rightArm(), "the shot is over");
        host.send(otto, new ReloadPayload(otto.getId()));
        host.tick(10);
        assertEquals(RoleAnimations.SUCHER.sample("reload", 0.4f).get("Right Arm")[0], rightArm(), 1e-4);
        host.tick(20);
        assertEquals(0, rightArm());
    }
}
