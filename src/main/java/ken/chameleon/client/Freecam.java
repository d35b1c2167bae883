package ken.chameleon.client;

import ken.chameleon.client.camera.OrbitCamera;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Lokale Freecam: frei fliegende Kamera mit eigener Position und Blickrichtung.
 *
 * <p>{@code tick()} bewegt die Kamera in festen Schritten pro Tick;
 * {@link #renderPos} interpoliert zwischen vorherigem und aktuellem Tick.
 *
 * <p>Steuerung ueber die Vanilla-Tastenbelegungen: vorwaerts/rueckwaerts,
 * links/rechts, Springen hoch, Schleichen runter; die Maus dreht.
 */
public final class Freecam
{
    private Freecam() {}

    private static final float SPEED = 0.7f;     // Bloecke pro Tick (14 BPS)
    private static final float SENSITIVITY = 0.15f; // Grad pro dx/dy-Einheit

    /** Halbe Kantenlaenge der Kamera-Hitbox. */
    private static final double HALF = 0.2;

    private static boolean active;

    private static double x, y, z;
    private static double prevX, prevY, prevZ;
    /** Insgesamt geflogene Strecke. */
    public static double flown;

    private static float yaw, pitch;

    public static boolean active() { return active; }

    /** Startet die Freecam an der aktuellen Kameraposition mit dem Blick der Orbit-Kamera. */
    public static void enable(Minecraft mc)
    {
        // prev starts equal to the current position, so the first frame does not interpolate from
        // an old position.
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        x = cam.x; y = cam.y; z = cam.z;
        prevX = x; prevY = y; prevZ = z;
        yaw = OrbitCamera.yaw();
        pitch = OrbitCamera.pitch();
        active = true;
    }

    public static void disable() { active = false; }

    /**
     * Dreht den Blick um die Mausbewegung; der Pitch bleibt zwischen -90 und 90 Grad.
     */
    public static void addRotation(double yawDelta, double pitchDelta)
    {
        // Yaw is never wrapped; the trigonometry in tick accepts any angle.
        yaw += (float) (yawDelta * SENSITIVITY);
        // Pitch is clamped to ±90 so the forward vector never flips over the top.
        pitch = Mth.clamp(pitch + (float) (pitchDelta * SENSITIVITY), -90.0f, 90.0f);
    }

    private static float down(KeyMapping key)
    {
        return key.isDown() ? 1f : 0f;
    }

    public static void tick(Minecraft mc)
    {
        // prev is copied before the other early returns, so a camera that does not move renders
        // still instead of stretching toward an old position.
        if (!active) return;
        // Vorherige Position als Interpolationsstart sichern.
        prevX = x; prevY = y; prevZ = z;
        if (mc.level == null) return;
        // Nur bewegen, wenn kein Screen offen ist und die Maus gefangen ist.
        if (mc.gui.screen() != null || !mc.mouseHandler.isMouseGrabbed()) return;

        float fwd   = down(mc.options.keyUp)    - down(mc.options.keyDown);
        float right = down(mc.options.keyRight)  - down(mc.options.keyLeft);
        float up    = down(mc.options.keyJump)  - down(mc.options.keyShift);
        if (fwd == 0 && right == 0 && up == 0) return;

        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);

        // Blickrichtung als 3D-Vektor: vorwaerts folgt auch dem Pitch.
        double fx = -Math.sin(yawRad) * Math.cos(pitchRad);
        double fy = -Math.sin(pitchRad);
        double fz =  Math.cos(yawRad) * Math.cos(pitchRad);

        // Rechts = horizontale Senkrechte zum Blick.
        double rx = -Math.cos(yawRad);
        double rz = -Math.sin(yawRad);

        double dx = fx * fwd + rx * right;
        // Up and down are added directly on top of the pitched forward movement.
        double dy = fy * fwd + up;
        double dz = fz * fwd + rz * right;

        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The inputs can cancel out, for example forward plus jump while looking straight down,
        // which gives a length of about 0. This guard prevents dividing by that.
        if (len < 0.0001) return;
        // Normalising keeps every direction at SPEED. Forward plus right on level ground gives len
        // √2, so each axis moves 0.7/√2 ≈ 0.49 blocks.
        double s = SPEED / len;

        // Kollision je Achse getrennt pruefen, damit die Kamera an Waenden
        // entlanggleitet.
        double px = x, py = y, pz = z;
        slide(mc.level, 0, dx * s);
        slide(mc.level, 1, dy * s);
        slide(mc.level, 2, dz * s);
        // Counts only the distance actually moved, so blocked steps add nothing.
        flown += Math.sqrt((x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz));
    }

    /**
     * Verschiebt die Position entlang einer Achse in vier Teilschritten und
     * stoppt vor dem ersten, der mit Bloecken kollidieren wuerde.
     */
    private static void slide(Level level, int axis, double d)
    {
        // Four sub-steps of at most 0.175 blocks are shorter than the 0.4-block hitbox, so thin
        // blocks are not skipped. The camera can stop up to one sub-step short of a wall.
        double sub = d / 4.0;
        for (int i = 0; i < 4 && sub != 0; i++)
        {
            double nx = x + (axis == 0 ? sub : 0);
            double ny = y + (axis == 1 ? sub : 0);
            double nz = z + (axis == 2 ? sub : 0);
            if (!level.noCollision(new AABB(nx - HALF, ny - HALF, nz - HALF, nx + HALF, ny + HALF, nz + HALF)))
            {
                return;
            }
            x = nx;
            y = ny;
            z = nz;
        }
    }

    /** Interpolierte Position fuer den Renderer. */
    public static Vec3 renderPos(float partialTick)
    {
        // partialTick 0 gives the previous position and 1 the current one.
        return new Vec3(
                Mth.lerp(partialTick, prevX, x),
                Mth.lerp(partialTick, prevY, y),
                Mth.lerp(partialTick, prevZ, z));
    }

    public static float yaw() { return yaw; }
    public static float pitch() { return pitch; }

    private static float key(long window, int code)
    {
        return GLFW.glfwGetKey(window, code) == GLFW.GLFW_PRESS ? 1f : 0f;
    }

}
