package ken.chameleon.client.model;

/**
 * Verwaltet die aktive Pose des Versteckers; geschaltet wird durch alle Namen
 * aus verstecker.pose.json.
 *
 * Im beendeten Zustand merkt sich der Manager die zuletzt aktive Pose, die
 * mit reactivate() wieder aktiviert werden kann.
 */
public final class PoseManager {
    /** Aktive Pose-Nummer, -1 = keine Pose (echtes Modell). */
    private static int current = -1;
    /** Zuletzt aktive Pose-Nummer (für Reaktivierung). */
    private static int last = -1;

    private PoseManager() {}

    private static int count() {
        return RoleAnimations.VERSTECKER.poseNames().size();
    }

    /** Nächste Pose, zyklisch (ohne aktive Pose: startet bei der ersten). */
    public static void next() {
        int n = count();
        // With no poses nothing changes. Otherwise index 2 of 3 wraps to 0.
        if (n > 0) current = (current < 0) ? 0 : (current + 1) % n;
    }

    /** Vorherige Pose, zyklisch (ohne aktive Pose: startet bei der letzten). */
    public static void prev() {
        int n = count();
        // From 0 of 3 this gives (0 - 1 + 3) % 3 = 2. Adding n keeps the operand non-negative.
        if (n > 0) current = (current < 0) ? n - 1 : (current - 1 + n) % n;
    }

    /** Aktive Pose beenden; der Index bleibt für die Reaktivierung gemerkt. */
    public static void exit() {
        // Only an active pose is remembered, so a second exit keeps the earlier value of last.
        if (current >= 0) {
            last = current;
            current = -1;
        }
    }

    /** Ohne aktive Pose: die zuletzt aktive Pose wieder aktivieren. */
    public static void reactivate() {
        // The range check keeps a stored index from pointing past the pose list.
        if (current < 0 && last >= 0 && last < count()) current = last;
    }

    /** Aktive Pose entfernen. */
    public static void cancel() {
        // This is the same as exit, so a cancelled pose can still be restored with reactivate().
        exit();
    }

    /** Pose per Name auswählen; ungültige Namen werden ignoriert. */
    public static void select(String name) {
        int idx = RoleAnimations.VERSTECKER.poseNames().indexOf(name);
        if (idx >= 0) current = idx;
    }

    /** Name der aktiven Pose-Animation, oder null ohne aktive Pose. */
    public static String active() {
        int n = count();
        return (current >= 0 && current < n)
                ? RoleAnimations.VERSTECKER.poseNames().get(current) : null;
    }
}
