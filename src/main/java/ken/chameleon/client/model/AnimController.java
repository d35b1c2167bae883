package ken.chameleon.client.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.Mth;

/**
 * Blend-Controller pro Entität: wählt die Zielanimation aus
 * {@code entryState} (Idle/Walk/Run/Jump/Fall/Land/Crouch) bzw. einem expliziten
 * Pose-Namen, mischt bei Wechsel {@code fromPose → toPose} über
 * {@link #blend(Map, Map, float)} und legt optional den Vorneig-Bend
 * (benddown/bendup, kontinuierlich, +90..-90°) sowie Schuss- und
 * Nachlade-Animationen additiv darüber.
 */
public final class AnimController {

    /** Crossfade-Länge zwischen Animationen (Sekunden). */
    private static final float TRANSITION = 0.15f;

    /**
     * Mindest-Flugzeit bis eine Landeanimation gespielt wird: kürzere Luftphasen
     * lösen keine Landeanimation aus.
     */
    private static final float MIN_AIR_TIME = 0.12f;

    /** entryState-Index → Animations-Name. */
    public static final int IDLE = 0;
    public static final int WALK = 1;
    public static final int RUN = 2;
    /** Sprung-Start + Fall. */
    public static final int JUMP = 3;
    public static final int FALL = 4;
    /** Landung nach dem Fall. */
    public static final int LAND = 5;
    /** Ducken + Ducken-Bewegung. */
    public static final int CROUCH = 6;
    public static final int CROUCH_WALK = 7;

    /**
     * These indices must match IDLE..CROUCH_WALK. ANIM[state] needs entryState in 0..7. The names
     * are clip keys and must match their case exactly ("Idle").
     */
    private static final String[] ANIM = {
            "Idle", "walk", "run", "jump", "fall", "land", "crouch", "crouch walk"
    };

    private static final Map<Integer, AnimController> BY_ID = new HashMap<>();

    private String currentAnim = "";
    private float animStart;

    private float transitionStart;
    private float blendDuration = TRANSITION;
    private Map<String, float[]> fromPose;
    private Map<String, float[]> lastPose = new HashMap<>();

    /** Vorheriger Luft-Status + Zeitpunkt des Abhebens → Triggerflanken. */
    private boolean prevAir;
    private float airStart;
    /** Aktuell die Landeanimation am Spielen (solange im Idle bis zu ihrem Ende). */
    private boolean landActive;
    private float landStart;

    /** Schuss-Pulse: Zeitpunkt des letzten Auslösens, wird im nächsten update verarbeitet. */
    private long pendingShootNanos = -1;
    private float shootStart = -1f;

    public static long localShootNanos = -1;

    /** Triggert die "Shoot"-Animation. */
    public void triggerShoot() {
        pendingShootNanos = System.nanoTime();
    }

    /** Reload-Pulse. */
    private long pendingReloadNanos = -1;
    private float reloadStart = -1f;

    /** Triggert die "reload"-Animation (~300 ms-Toleranz wie beim Schuss). */
    public void triggerReload() {
        pendingReloadNanos = System.nanoTime();
    }

    private float bodyYaw = Float.NaN;

    /** Führt den Körper-Yaw gedämpft dem Ziel-Yaw nach (kürzester Drehweg). */
    public float followBodyYaw(float targetYaw) {
        // The first call snaps to the target, so there is no sweep starting from NaN.
        if (Float.isNaN(bodyYaw)) {
            bodyYaw = targetYaw;
        }
        // wrapDegrees takes the shortest arc, and each call closes 18% of the gap. Example: from
        // 170 to -170 the gap is 20, so the yaw becomes 173.6 instead of turning back through 0.
        bodyYaw += Mth.wrapDegrees(targetYaw - bodyYaw) * 0.18f;
        return bodyYaw;
    }

    private AnimController() {}

    public static AnimController get(int entityId) {
        return BY_ID.computeIfAbsent(entityId, k -> new AnimController());
    }

    /**
     * Liefert die Lokal-Pose für den aktuellen Frame. {@code pitch} steuert den
     * Vorneig-Bend; Bend, Schuss und Nachladen werden nur bei {@code bend=true}
     * angewendet.
     */
    public Map<String, float[]> update(int entryState, String actionName, float pitch,
                                       float ageInTicks, RoleAnimations anims, boolean bend) {
        // Ticks become seconds at 20 ticks per second, so 30 ticks is 1.5 s. All clip times below
        // are in seconds.
        float timeNow = ageInTicks / 20f;

        // ── Luft-Track: Sprung → Fall → Landung. Pure-Airborne-State bestimmen.
        boolean rawAir = entryState == JUMP || entryState == FALL;
        // Takeoff time is recorded only on the frame the entity goes from ground to air.
        if (rawAir && !prevAir) airStart = timeNow;

        int state;
        if (landActive) {
            // Landing keeps priority only while the requested state stays IDLE and the "land" clip
            // has not finished. Any other state ends it at once.
            if (entryState == IDLE && !(timeNow - landStart >= anims.length("land"))) {
                // Landanimation hat Vorrang bis sie durchgelaufen ist.
                state = LAND;
            } else {
                landActive = false;
                state = entryState;
            }
        } else if (!rawAir && prevAir && (timeNow - airStart) > MIN_AIR_TIME
                && entryState == IDLE) {
            // Echte Flugzeit + Boden wieder Idle: Landemoment (einmalig, flankengetriggert).
            // Landen in Bewegung spielt keine Landeanimation.
            landActive = true;
            // Only a ground-to-air-to-IDLE edge after more than MIN_AIR_TIME in the air starts a
            // landing. Landing into WALK or RUN never plays it.
            landStart = timeNow;
            state = LAND;
        } else {
            state = entryState;
        }
        // This has to run after the landing check, because that check reads the previous frame's
        // air state.
        prevAir = rawAir;

        // An explicit actionName wins over the state clip and never causes a hard cut.
        String target = actionName != null ? actionName : ANIM[state];
        // Landen schaltet hart um (blendDuration 0 = komplett neue Pose).
        boolean forced = actionName == null && state == LAND;
        if (!target.equals(currentAnim)) {
            // The crossfade starts from the pose shown last, even if that was itself mid-blend.
            fromPose = new HashMap<>(lastPose);
            transitionStart = timeNow;
            animStart = timeNow;
            currentAnim = target;
            blendDuration = forced ? 0f : TRANSITION;
        }
        float animTime = timeNow - animStart;

        Map<String, float[]> targetPose = anims.sample(currentAnim, animTime);
        // Blend factor example: 0.075 s into the 0.15 s transition gives 0.5. A forced switch
        // (duration 0) gives 1 immediately.
        float blend = (blendDuration <= 0f || fromPose == null)
                ? 1f : Math.min(1f, (timeNow - transitionStart) / blendDuration);
        Map<String, float[]> result = (blend >= 1f || fromPose == null)
                ? targetPose : blend(fromPose, targetPose, blend);
        // Stored before the bend, shoot and reload layers, so those additive layers never feed
        // into the next crossfade.
        lastPose = result;

        if (bend) {
            result = withBend(result, pitch, anims);
            // "Shoot"-Anim additiv über die Bewegungs-Pose: Pulse-Flanken-
            // Erkennung, dann Ein-Shot-Sample auf das bestehende Pose-Array.
            if (pendingShootNanos >= 0) {
                // A pulse is consumed either way. It only starts the clip if this update runs
                // within 300 ms of the trigger.
                boolean recent = (System.nanoTime() - pendingShootNanos) < 300_000_000L; // 300 ms
                pendingShootNanos = -1;
                if (recent) shootStart = timeNow;
            }
            float shootLen = anims.length("Shoot");
            if (shootStart >= 0f && (timeNow - shootStart) < shootLen) {
                Map<String, float[]> shootPose = anims.sample("Shoot",
                        Math.min(timeNow - shootStart, Math.max(0f, shootLen - 0.001f)));
                result = addPose(result, shootPose);
            } else {
                shootStart = -1f;
            }
            if (pendingReloadNanos >= 0) {
                boolean recent = (System.nanoTime() - pendingReloadNanos) < 300_000_000L;
                pendingReloadNanos = -1;
                if (recent) reloadStart = timeNow;
            }
            float reloadLen = anims.length("reload");
            if (reloadStart >= 0f && (timeNow - reloadStart) < reloadLen) {
                Map<String, float[]> rPose = anims.sample("reload",
                        Math.min(timeNow - reloadStart, Math.max(0f, reloadLen - 0.001f)));
                result = addPose(result, rPose);
            } else {
                reloadStart = -1f;
            }
        }
        return result;
    }

    /**
     * Additiver Vorneig: wählt benddown (Pitch &gt;= 0) oder bendup (&lt; 0) und
     * sampelt die Animation beim Anteil |Pitch|/90 ihrer Länge. Addiert diese
     * Transformationen auf die bestehende Pose.
     */
    private static Map<String, float[]> withBend(Map<String, float[]> base, float pitch,
                                                 RoleAnimations anims) {
        String name;
        float frac;
        if (pitch >= 0f) { name = "benddown"; frac = Math.min(pitch / 90f, 1f); }
        else { name = "bendup"; frac = Math.min(-pitch / 90f, 1f); }
        // Example: pitch 45 gives frac 0.5, so a 1 s clip is sampled at 0.5 s. Pitch 120 clamps to
        // frac 1, sampled at length - 0.001.
        float t = Math.min(frac * anims.length(name), Math.max(0f, anims.length(name) - 0.001f));
        return addPose(base, anims.sample(name, t));
    }

    /** Pose-Addition: base + layer (6-Komponenten komponentenweise). */
    private static Map<String, float[]> addPose(Map<String, float[]> base,
                                                Map<String, float[]> layer) {
        // The arrays are cloned, so neither base nor layer maps are modified.
        Map<String, float[]> out = new HashMap<>();
        for (Map.Entry<String, float[]> e : base.entrySet()) {
            out.put(e.getKey(), e.getValue().clone());
        }
        for (Map.Entry<String, float[]> e : layer.entrySet()) {
            float[] add = e.getValue();
            float[] cur = out.get(e.getKey());
            if (cur == null) {
                out.put(e.getKey(), add.clone());
                continue;
            }
            // Every pose array needs at least 6 components.
            for (int i = 0; i < 6; i++) cur[i] += add[i];
        }
        return out;
    }

    /** Komponentweises Mischen zweier Posen (fehlende Bones zählen als Null-Pose). */
    private static Map<String, float[]> blend(Map<String, float[]> a, Map<String, float[]> b, float t) {
        Set<String> keys = new HashSet<>(a.keySet());
        keys.addAll(b.keySet());
        Map<String, float[]> out = new HashMap<>();
        for (String k : keys) {
            // A bone present in only one pose fades to or from zero.
            float[] va = a.getOrDefault(k, ZERO);
            float[] vb = b.getOrDefault(k, ZERO);
            float[] v = new float[6];
            for (int i = 0; i < 6; i++) v[i] = va[i] + (vb[i] - va[i]) * t;
            out.put(k, v);
        }
        return out;
    }

    /**
     * Shared by all blend calls and only ever read. It must not be written.
     */
    private static final float[] ZERO = new float[6];
}
