/*
 * Loads animation JSON resources into per-bone channels and evaluates them at a given time, with
 * Catmull-Rom interpolation between keyframes. Each instance reads its animation file, and
 * optionally a pose file, on the first call to any public query, merging both into one name-keyed
 * map. The pose file also supplies the ordered pose name list and a per-pose hitbox read from its
 * "Hitbox" bone. Sampling walks from Animation to BoneAnim to the rotation and position Channels,
 * and each bone comes back as six floats: rotation first, then position.
 */
package ken.chameleon.client.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lädt Animations-JSON-Dateien als Client-Animationen.
 *
 * Format: animations.&lt;name&gt; mit bones.&lt;boneName&gt;.{rotation, position},
 * je drei Achsen, konstant oder als Keyframes mit Zeit-String als Schlüssel,
 * dazu optional animation_length und loop.
 *
 * Interpoliert wird mit Catmull-Rom durch die Keyframes. Vor dem ersten und
 * hinter dem letzten Keyframe bleibt der jeweilige Endwert.
 */
public final class RoleAnimations {

    /**
     * Pose queries on this instance are backed by the second file; its entries are loaded after
     * the animation file, so a pose with the same name replaces that animation in the shared map.
     */
    public static final RoleAnimations VERSTECKER =
            new RoleAnimations("/assets/ken-chameleon/animations/verstecker.animation.json",
                    "/assets/ken-chameleon/animations/verstecker.pose.json");

    /**
     * With no pose file, poseNames() stays empty and hitbox() returns null for every name.
     */
    public static final RoleAnimations SUCHER =
            new RoleAnimations("/assets/ken-chameleon/animations/sucher.animation.json",
                    null);

    private static final Gson GSON = new Gson();

    private final String animPath;
    private final String posePath;
    /**
     * Stays null until the first successful load in all(), which is what marks this instance as
     * loaded.
     */
    private Map<String, Animation> animations;
    /**
     * Holds the empty initial list until a pose file is loaded, then is replaced by the list of
     * names in file order.
     */
    private List<String> poseNames = new ArrayList<>();
    /** Hitbox pro Pose: [sx, sy, sz, px, py, pz] (aus bones."Hitbox" der pose.json). */
    private final Map<String, float[]> poseHitbox = new HashMap<>();

    private RoleAnimations(String animPath, String posePath) {
        this.animPath = animPath;
        this.posePath = posePath;
    }

    /** Samplet eine Animation zur Zeit timeSeconds → Bone → {rx,ry,rz,px,py,pz}. */
    public Map<String, float[]> sample(String name, float timeSeconds) {
        // An unknown name yields an empty immutable map rather than null, so callers can iterate
        // the result directly.
        Animation anim = all().get(name);
        return anim == null ? Map.of() : anim.sample(timeSeconds);
    }

    /** Länge einer Animation in Sekunden (0 wenn unbekannt). */
    public float length(String name) {
        Animation anim = all().get(name);
        return anim == null ? 0f : anim.length;
    }

    /** Namen der Pose-Animationen in Dateireihenfolge (leer ohne pose.json). */
    public List<String> poseNames() {
        // Called only for its side effect of loading both files on first use.
        all();
        return poseNames;
    }

    /**
     * Hitbox einer Pose: {sx, sy, sz, px, py, pz}, oder null bei unbekannter Pose.
     */
    public float[] hitbox(String pose) {
        all();
        return poseHitbox.get(pose);
    }

    private Map<String, Animation> all() {
        // The map is assigned only after both files load, so a load that throws leaves it null and
        // the next call tries again.
        if (animations == null) {
            Map<String, Animation> result = new HashMap<>();
            loadFile(animPath, result, null);
            if (posePath != null) {
                List<String> poses = new ArrayList<>();
                loadFile(posePath, result, poses);
                // Gson keeps object keys in document order, so indexes into this list follow the
                // order of the pose file.
                poseNames = poses;
            }
            animations = result;
        }
        return animations;
    }

    /** Liest eine Animations-JSON und trägt ihre Animationen in {@code into} ein. */
    private void loadFile(String path, Map<String, Animation> into, List<String> namesOut) {
        JsonObject root;
        // A missing resource or malformed JSON surfaces here, and is rethrown below with the path
        // attached.
        try (InputStream is = RoleAnimations.class.getResourceAsStream(path);
             Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            root = GSON.fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException("[Chameleon] Konnte nicht laden: " + path, e);
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("animations").entrySet()) {
            JsonObject anim = e.getValue().getAsJsonObject();
            into.put(e.getKey(), parseAnimation(anim));
            // namesOut is non-null only for the pose file, so only poses get hitbox entries.
            if (namesOut != null) {
                namesOut.add(e.getKey());
                poseHitbox.put(e.getKey(), parseHitbox(anim));
            }
        }
    }

    /** Liest bones."Hitbox" → {sx, sy, sz, px, py, pz} (Defaults: Einheit/Null). */
    private static float[] parseHitbox(JsonObject anim) {
        // Defaults give unit scale and zero offset when bones."Hitbox" or one of its fields is
        // absent.
        float[] scale = {1, 1, 1};
        float[] pos = {0, 0, 0};
        if (anim.has("bones")) {
            JsonObject bones = anim.getAsJsonObject("bones");
            if (bones.has("Hitbox")) {
                JsonObject hb = bones.getAsJsonObject("Hitbox");
                if (hb.has("scale")) scale = readVec(hb.get("scale"));
                if (hb.has("position")) pos = readVec(hb.get("position"));
            }
        }
        return new float[]{scale[0], scale[1], scale[2], pos[0], pos[1], pos[2]};
    }

    /** Array [a,b,c] oder einzelner Wert v → {v, v, v}. */
    private static float[] readVec(JsonElement el) {
        if (el.isJsonArray()) return arr3(el.getAsJsonArray());
        // A scalar such as 2 becomes {2, 2, 2}, which gives a uniform scale.
        float v = el.getAsFloat();
        return new float[]{v, v, v};
    }

    private static Animation parseAnimation(JsonObject obj) {
        Animation anim = new Animation();
        // Zero here is a placeholder; the check after the bones are parsed replaces any
        // non-positive length.
        anim.length = obj.has("animation_length") ? obj.get("animation_length").getAsFloat() : 0f;
        anim.loop = obj.has("loop") && obj.get("loop").getAsBoolean();
        if (obj.has("bones")) {
            for (Map.Entry<String, JsonElement> b : obj.getAsJsonObject("bones").entrySet()) {
                JsonObject bone = b.getValue().getAsJsonObject();
                BoneAnim ba = new BoneAnim();
                if (bone.has("rotation")) ba.rotation = parseChannel(bone.get("rotation"));
                if (bone.has("position")) ba.position = parseChannel(bone.get("position"));
                anim.bones.put(b.getKey(), ba);
            }
        }
        // For example, last keyframes at 0.5 s for rotation and 1.25 s for position give a length
        // of 1.25; if every channel is constant, the length stays 0 and looping is off.
        if (anim.length <= 0f) { // animation_length fehlt → aus dem letzten Keyframe
            float max = 0f;
            for (BoneAnim ba : anim.bones.values()) {
                max = Math.max(max, lastTime(ba.rotation));
                max = Math.max(max, lastTime(ba.position));
            }
            anim.length = max;
        }
        return anim;
    }

    /** Konstant ([a,b,c]) oder Keyframe-Objekt {"zeit":{"post":[a,b,c]}} bzw. {"zeit":[a,b,c]}. */
    private static Channel parseChannel(JsonElement el) {
        Channel ch = new Channel();
        if (el.isJsonArray()) {
            ch.constant = arr3(el.getAsJsonArray());
            return ch;
        }
        List<float[]> kfs = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
            // Keyframe keys are time strings such as "0.5"; a key that is not a number throws
            // NumberFormatException.
            float t = Float.parseFloat(e.getKey());
            JsonElement v = e.getValue();
            float[] xyz = v.isJsonArray() ? arr3(v.getAsJsonArray())
                    : arr3(v.getAsJsonObject().getAsJsonArray("post"));
            kfs.add(new float[]{t, xyz[0], xyz[1], xyz[2]});
        }
        // JSON key order is not guaranteed to be chronological, and the segment search in sample()
        // needs ascending times.
        kfs.sort((a, c) -> Float.compare(a[0], c[0]));
        ch.times = new float[kfs.size()];
        ch.values = new float[kfs.size()][];
        for (int i = 0; i < kfs.size(); i++) {
            ch.times[i] = kfs.get(i)[0];
            ch.values[i] = new float[]{kfs.get(i)[1], kfs.get(i)[2], kfs.get(i)[3]};
        }
        return ch;
    }

    private static float[] arr3(JsonArray a) {
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static float lastTime(Channel ch) {
        return ch == null || ch.times == null || ch.times.length == 0 ? 0f : ch.times[ch.times.length - 1];
    }

    // ---------------------------------------------------------------- Modelle

    private static final class Animation {
        float length;
        boolean loop;
        final Map<String, BoneAnim> bones = new HashMap<>();

        Map<String, float[]> sample(float time) {
            Map<String, float[]> result = new HashMap<>();
            for (Map.Entry<String, BoneAnim> e : bones.entrySet()) {
                BoneAnim ba = e.getValue();
                float[] rot = ba.rotation == null ? new float[3] : ba.rotation.sample(time, length, loop);
                float[] pos = ba.position == null ? new float[3] : ba.position.sample(time, length, loop);
                result.put(e.getKey(), new float[]{rot[0], rot[1], rot[2], pos[0], pos[1], pos[2]});
            }
            return result;
        }
    }

    private static final class BoneAnim {
        Channel rotation;
        Channel position;
    }

    private static final class Channel {
        float[] constant;
        float[] times;
        float[][] values;

        /**
         * Returns a new array on each call, so callers may modify the result without touching the
         * stored keyframes.
         */
        float[] sample(float time, float length, boolean loop) {
            if (constant != null) return constant.clone();
            int n = times.length;
            if (n == 1) return values[0].clone();
            float t = time;
            // Looping wraps time into [0, length): with length 1.0, a time of 2.3 becomes about
            // 0.3 and -0.25 becomes 0.75.
            if (loop && length > 0f) {
                t = t % length;
                if (t < 0f) t += length;
            }
            // Outside the keyframe range the nearest end value is held, so no extrapolation takes
            // place.
            if (t <= times[0]) return values[0].clone();
            if (t >= times[n - 1]) return values[n - 1].clone();
            // Linear scan for the segment with times[i] <= t < times[i+1]; with times {0, 1, 2}
            // and t = 1.5 it stops at i = 1.
            int i = 0;
            while (i < n - 1 && times[i + 1] <= t) i++;
            float t0 = times[i], t1 = times[i + 1];
            // Two keyframes at the same time would give a zero-length segment, so u is forced to 0
            // instead of dividing by zero.
            float u = t1 - t0 <= 0f ? 0f : (t - t0) / (t1 - t0);
            // Catmull-Rom; am Rand bei Loop die Nachbarn von der anderen Seite, sonst der Endpunkt
            float[] p1 = values[i];
            float[] p2 = values[i + 1];
            // When looping, the first and last keyframes are taken as the same point, so the
            // neighbour across the seam is the second-to-last or second value.
            float[] p0 = i > 0 ? values[i - 1] : (loop ? values[n - 2] : p1);
            float[] p3 = i + 2 < n ? values[i + 2] : (loop ? values[1] : p2);
            float[] out = new float[3];
            for (int c = 0; c < 3; c++) out[c] = catmullRom(p0[c], p1[c], p2[c], p3[c], u);
            return out;
        }

        /**
         * Uniform Catmull-Rom: u = 0 yields p1 and u = 1 yields p2, so the curve passes through
         * every keyframe; p0 and p3 only shape the tangents.
         */
        private static float catmullRom(float p0, float p1, float p2, float p3, float u) {
            float u2 = u * u;
            float u3 = u2 * u;
            return 0.5f * (2f * p1
                    + (-p0 + p2) * u
                    + (2f * p0 - 5f * p1 + 4f * p2 - p3) * u2
                    + (-p0 + 3f * p1 - 3f * p2 + p3) * u3);
        }
    }
}
