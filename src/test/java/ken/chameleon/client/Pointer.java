package ken.chameleon.client;

import host.Start;
import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/** The mouse and clock as a player uses them in the paint, pose and camera jobs (window pixels, 1920x1080). */
public final class Pointer {
    private Pointer() {}

    /** Moves the cursor there, then holds the left button for one tick. */
    public static void click(Start host, double x, double y) {
        host.client.mouseHandler.moveTo(x, y);
        host.tick();
        host.client.mouseHandler.press(0, true);
        host.tick();
        host.client.mouseHandler.press(0, false);
        host.tick();
    }

    public static void click(Start host, double[] at) { click(host, at[0], at[1]); }

    /** Moves the mouse by so many window pixels, then ticks (it turns the player or camera while caught). */
    public static void nudge(Start host, double dx, double dy) {
        host.client.mouseHandler.moveTo(host.client.mouseHandler.xpos() + dx, host.client.mouseHandler.ypos() + dy);
        host.tick();
    }

    /** Holds or lets go of a key. */
    public static void key(Start host, int key, boolean down) { host.client.keyboardHandler.press(key, down); }

    /** The window pixel where the camera shows a point of the world. */
    public static double[] onScreen(Start host, Vec3 p) {
        Camera cam = host.client.gameRenderer.mainCamera();
        Vec3 d = p.subtract(cam.position());
        Vector4f v = cam.getViewRotationProjectionMatrix(new Matrix4f()).transform(new Vector4f((float) d.x, (float) d.y, (float) d.z, 1));
        return new double[] {(v.x / v.w + 1) / 2 * 1920, (1 - v.y / v.w) / 2 * 1080};
    }

    /** The middle of a slot of the paint hotbar as last drawn (a hovered slot grows, so not its edge). */
    public static double[] slot(int i) {
        int from = -1, to = -1;
        for (int x = 0; x < 640; x++) if (ken.chameleon.client.gui.PaintUi.slotAt(x, 350) == i) { if (from < 0) from = x; to = x; }
        if (from < 0) throw new AssertionError("no slot " + i + " in the hotbar");
        return new double[] {(from + to) * 1.5, 1050};
    }

    /** Ticks 50 ms apart in real time, as the game runs (the overlays animate by the clock). */
    public static void play(Start host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick();
            Hands.sleep(50);
        }
    }
}
