package ken.chameleon.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.AABB;

/**
 * Benutzerdefinierte Hitbox für den Verstecker: Boxen an den Gelenken des
 * Modells, mit der aktiven Pose und der Blickrichtung mitbewegt.
 *
 * Transformationskette:
 *  1. Modell-Boxen aus GeoModel (Pose bei Zeit 0, ohne Pose die Bind-Pose).
 *  2. Mapping auf Block-Einheiten:
 *     x = -0.5*x, y = 0.5*(1.5 - y), z = 0.5*z
 *  3. Blick-Yaw um die Y-Achse mit θ = 180° - yaw:
 *     w.x = cos(θ)*v.x + sin(θ)*v.z, w.z = -sin(θ)*v.x + cos(θ)*v.z
 *     AABB = Bounding-Box über die 4 Eckpunkte in XZ.
 */
public final class HiderHitbox {

    /** Y-Versatz der Block-Umrechnung. */
    private static final double BASE_Y = 1.5;

    /** Kopf-Box in einer aktiven Pose an allen Kanten verkleinern. */
    private static final boolean HEAD_SOFT = true;
    /** Verkleinerung der Kopf-Box pro Kante, in Pixeln. */
    private static final double HEAD_SOFT_PX = 2.0;
    private static final double HEAD_MIN_HALF = 0.001;
    private static final String HEAD_BONE = "Head";

    private HiderHitbox() {}

    /** Welt-Boxen des Versteckers an der Position (px,py,pz) mit Blick-Yaw in Grad. */
    public static List<AABB> worldBoxes(double px, double py, double pz, float yaw) {
        List<double[]> local = localBoxes(yaw);
        List<AABB> out = new ArrayList<>(local.size());
        for (double[] b : local) {
            out.add(new AABB(px + b[0], py + b[1], pz + b[2],
                              px + b[3], py + b[4], pz + b[5]));
        }
        return out;
    }

    /** Gelenk-Boxen ohne Blick-Yaw, in Block-Einheiten relativ zu den Füßen. */
    public static List<double[]> unrotatedBoxes() {
        String pose = PoseManager.active();
        // Keine Pose = das Modell in Bind-Pose.
        Map<String, float[]> sample = pose == null ? Map.of() : RoleAnimations.VERSTECKER.sample(pose, 0f);
        List<String> names = new ArrayList<>();
        List<double[]> model = GeoModel.VERSTECKER.collectModelBoxes(sample, names);

        double s = 0.5; // Skalierung Modell → Block-Einheiten
        List<double[]> out = new ArrayList<>(model.size());
        // names.get(i) must name model box i, so names needs at least as many entries as model.
        for (int i = 0; i < model.size(); i++) {
            double[] mb = model.get(i);
            // Negating x swaps the ends, so the new minimum comes from the model maximum: model x
            // [-4, 2] becomes [-1, 2].
            double fx0 = -s * mb[3], fx1 = -s * mb[0];
            // y is flipped around 1.5 the same way, so the model maximum feeds fy0: model y [0, 1]
            // becomes [0.25, 0.75].
            double fy0 =  s * (BASE_Y - mb[4]), fy1 = s * (BASE_Y - mb[1]);
            double fz0 =  s * mb[2], fz1 =  s * mb[5];

            // In einer aktiven Pose wird die Kopf-Box an allen Kanten verkleinert.
            if (pose != null && HEAD_BONE.equals(names.get(i))) {
                // 2 pixels at 16 per model unit, scaled by 0.5, is 0.0625 blocks per edge.
                double d = s * (HEAD_SOFT_PX / 16.0);
                double[] sx = shrink(fx0, fx1, d);
                double[] sy = shrink(fy0, fy1, d);
                double[] sz = shrink(fz0, fz1, d);
                fx0 = sx[0]; fx1 = sx[1];
                fy0 = sy[0]; fy1 = sy[1];
                fz0 = sz[0]; fz1 = sz[1];
            }
            out.add(new double[]{fx0, fy0, fz0, fx1, fy1, fz1});
        }
        return out;
    }

    /** Boxen nach Pose + Yaw (XZ-Boundbox der gedrehten Ecken), relativ zu den Füßen. */
    public static List<double[]> localBoxes(float yaw) {
        // Yaw 0 gives θ = 180°, which mirrors x and z. Yaw 90 gives w.x = v.z and w.z = -v.x.
        double theta = Math.toRadians(180.0 - yaw);
        double cos = snapTrig(Math.cos(theta));
        double sin = snapTrig(Math.sin(theta));
        List<double[]> unrotated = unrotatedBoxes();
        List<double[]> out = new ArrayList<>(unrotated.size());
        for (double[] b : unrotated) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            // Only the XZ corners rotate because the yaw turns about Y, so the Y range is copied
            // unchanged. At 45° a 1×1 footprint grows to about 1.414 wide.
            double[][] corners = {
                {b[0], b[2]}, {b[3], b[2]}, {b[3], b[5]}, {b[0], b[5]}
            };
            for (double[] c : corners) {
                double wx =  cos * c[0] + sin * c[1];
                double wz = -sin * c[0] + cos * c[1];
                minX = Math.min(minX, wx); maxX = Math.max(maxX, wx);
                minZ = Math.min(minZ, wz); maxZ = Math.max(maxZ, wz);
            }
            out.add(new double[]{minX, b[1], minZ, maxX, b[4], maxZ});
        }
        return out;
    }

    /** Intervall [lo,hi] um seine Mitte um d pro Seite verkleinern (mindestens HEAD_MIN_HALF halbe Breite). */
    private static double[] shrink(double lo, double hi, double d) {
        double center = (lo + hi) / 2;
        // A side narrower than 2d collapses to half width HEAD_MIN_HALF around its centre instead
        // of inverting.
        double half = Math.max((hi - lo) / 2 - d, HEAD_MIN_HALF);
        return new double[]{center - half, center + half};
    }

    /**
     * Rundet Sinus-/Kosinuswerte nahe 0, 1 und -1 auf exakt diese Werte, damit
     * achsparallele Winkel wie 90°/180° keine winzigen Rundungsfehler in die
     * XZ-Boundboxen tragen.
     */
    private static double snapTrig(double v) {
        // cos(toRadians(90)) is about 6e-17, not 0. The 1e-9 tolerance catches such residues.
        if (Math.abs(v) < 1e-9) return 0;
        if (Math.abs(v - 1) < 1e-9) return 1;
        if (Math.abs(v + 1) < 1e-9) return -1;
        return v;
    }
}
