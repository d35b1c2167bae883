/*
 * Stores hitboxes per player in the player's local space and converts them to world AABBs. Each
 * box is six doubles: min x, y, z, then max x, y, z, relative to the player. Conversion turns the
 * box about the vertical axis by the player's yaw and then offsets it by the player's position. An
 * AABB cannot be rotated, so each turned box becomes the axis-aligned box that encloses its four
 * turned corners.
 */
package ken.chameleon.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public final class PoseHitboxes {
    private static final Map<UUID, List<double[]>> BY_PLAYER = new HashMap<>();

    private PoseHitboxes() {
    }

    /**
     * A null or empty list removes the entry, so world returns null and callers use their own
     * default box.
     */
    public static void set(UUID id, List<double[]> boxes) {
        if (boxes == null || boxes.isEmpty()) {
            BY_PLAYER.remove(id);
        } else {
            BY_PLAYER.put(id, boxes);
        }
    }

    public static void clear(UUID id) {
        BY_PLAYER.remove(id);
    }

    public static List<AABB> world(ServerPlayer player) {
        List<double[]> local = BY_PLAYER.get(player.getUUID());
        if (local == null || local.isEmpty()) {
            return null;
        }
        return world(local, player.getX(), player.getY(), player.getZ(), player.getYRot());
    }

    public static List<AABB> world(List<double[]> local, double px, double py, double pz, float yaw) {
        // Yaw 180 gives theta 0 and leaves boxes unturned. Snapping makes quarter turns exact; at
        // yaw 90, cos comes out near 6e-17 and becomes 0, so box edges do not drift.
        double theta = Math.toRadians(180.0 - yaw);
        double cos = snapTrig(Math.cos(theta));
        double sin = snapTrig(Math.sin(theta));
        List<AABB> out = new ArrayList<>(local.size());
        for (double[] b : local) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            double[][] corners = {{b[0], b[2]}, {b[3], b[2]}, {b[3], b[5]}, {b[0], b[5]}};
            for (double[] c : corners) {
                double wx = c[0] * cos + c[1] * sin;
                double wz = -c[0] * sin + c[1] * cos;
                minX = Math.min(minX, wx);
                maxX = Math.max(maxX, wx);
                minZ = Math.min(minZ, wz);
                maxZ = Math.max(maxZ, wz);
            }
            out.add(new AABB(px + minX, py + b[1], pz + minZ,
                    px + maxX, py + b[4], pz + maxZ));
        }
        return out;
    }

    /**
     * Returns the nearest integer when v is within 1e-9 of it, and v unchanged otherwise.
     */
    public static double snapTrig(double v) {
        double r = Math.round(v);
        return Math.abs(v - r) < 1e-9 ? r : v;
    }
}
