/*
 * Loads a Bedrock geometry JSON lazily on first use into a tree of bones under an unnamed root,
 * turning absolute pivots into parent-relative offsets with Y flipped, and builds each cube's
 * quads through the game's cube builder with UVs taken from the file. applyPose writes per-bone
 * offsets onto the bones, which render reads while walking the tree with a pose stack, so a render
 * shows whatever pose was applied last. collectModelBoxes reads the pose map directly and leaves
 * bone state untouched. Render passes let callers draw only the "Gun" subtree, the "fire" subtree,
 * or the rest, and loading also fills a per-bone cache of UV rectangles.
 */
package ken.chameleon.client.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ken.chameleon.client.paint.Paint;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Lädt Bedrock-Geo-Dateien (Blockbench) und zeichnet sie direkt als Quads:
 * Bone-Hierarchie mit pivot/rotation, Cubes über {@link ModelPart.Cube}
 * erzeugt, Face-UVs aus der Geo-Datei. Bones namens "Hitbox" werden ausgelassen.
 */
public final class GeoModel {

    /** Verstecker-Basismodell. */
    public static final GeoModel VERSTECKER =
            new GeoModel("/assets/ken-chameleon/geo/verstecker.geo.json");
    /** Sucher-Basismodell. */
    public static final GeoModel SUCHER =
            new GeoModel("/assets/ken-chameleon/geo/sucher.geo.json");
    /** Spieler-Modelle je Rolle, in Wide- und Slim-Variante. */
    public static final GeoModel PLAYER_VERSTECKER_WIDE =
            new GeoModel("/assets/ken-chameleon/geo/spieler.verstecker.wide.json");
    public static final GeoModel PLAYER_VERSTECKER_SLIM =
            new GeoModel("/assets/ken-chameleon/geo/spieler.verstecker.slim.json");
    public static final GeoModel PLAYER_SUCHER_WIDE =
            new GeoModel("/assets/ken-chameleon/geo/spieler.sucher.wide.json");
    public static final GeoModel PLAYER_SUCHER_SLIM =
            new GeoModel("/assets/ken-chameleon/geo/spieler.sucher.slim.json");

    /**
     * One parser instance shared by all models.
     */
    private static final Gson GSON = new Gson();

    /** Debug: zeichnet das Modell in doppelter Größe. */
    public static boolean debugFullScale = false;

    /** ModelPart-Face-Index → blockbench-Face-Key. */
    private static final String[] FACE_BY_INDEX = {
            "up", "down", "east", "north", "west", "south"
    };

    /**
     * Classpath resource path; nothing is read until ensureLoaded runs.
     */
    private final String geoPath;
    /**
     * Stays null until loading finishes and serves as the loaded flag.
     */
    private Bone root;
    /**
     * Holds every loaded bone except the unnamed root, so pose offsets can never reach the root.
     */
    private Map<String, Bone> byName;

    /** Bone-Angle-Offsets einer Pose (Grad + Offsets); fehlende Bones = 0. */
    public void applyPose(Map<String, float[]> pose) {
        // byName is null before loading, so loading must come first.
        ensureLoaded();
        for (Map.Entry<String, Bone> e : byName.entrySet()) {
            Bone b = e.getValue();
            float[] p = pose.get(e.getKey());
            // Bones absent from the pose have all six offsets reset, so nothing from an earlier
            // pose lingers.
            if (p == null) { b.oRotX = b.oRotY = b.oRotZ = b.oPosX = b.oPosY = b.oPosZ = 0f; continue; }
            // Pose arrays hold rotations in degrees at 0..2 and positions in pixels at 3..5. For
            // example {90,0,0,0,2,0} gives oRotX = π/2 and oPosY = -2, which render moves by -2/16
            // = -0.125 blocks.
            b.oRotX = (float) Math.toRadians(p[0]);
            b.oRotY = (float) Math.toRadians(p[1]);
            b.oRotZ = (float) Math.toRadians(p[2]);
            b.oPosX = p[3];
            b.oPosY = -p[4]; // Geo-Y zeigt nach unten → y negieren
            b.oPosZ = p[5];
        }
    }

    /**
     * Render-Pässe: der Bone "Gun" und der Bone "fire" gehören samt Kindern zu
     * eigenen Pässen, alles andere zum Basis-Pass.
     */
    public static final int PASS_ALL = -1;
    /**
     * The root starts in this pass, so a bone belongs to it unless it or an ancestor is named
     * "Gun" or "fire".
     */
    public static final int PASS_BODY = 0;   // Basis
    public static final int PASS_GUN = 1;    // "Gun"-Bones
    public static final int PASS_FIRE = 2;   // "fire"-Bones

    private GeoModel(String geoPath) {
        this.geoPath = geoPath;
    }

    public void render(PoseStack.Pose base, VertexConsumer vc, int light, int overlay) {
        // Draws every pass with packed white at full alpha as the vertex color.
        render(base, vc, light, overlay, PASS_ALL, 0xFFFFFFFF);
    }

    public void render(PoseStack.Pose base, VertexConsumer vc, int light, int overlay, int pass, int color) {
        ensureLoaded();
        // A fresh stack seeded with the caller's matrices, so the push/pop pairs in renderBone
        // never touch the caller's stack.
        PoseStack ps = new PoseStack();
        ps.last().pose().mul(base.pose());
        ps.last().normal().mul(base.normal());
        // Applied before the bone walk, so it scales every bone and its offset.
        if (debugFullScale) ps.scale(2f, 2f, 2f);
        renderBone(root, ps, vc, light, overlay, PASS_BODY, pass, color);
    }

    private static void renderBone(Bone bone, PoseStack ps, VertexConsumer vc,
                                   int light, int overlay, int parentPass, int pass, int color) {
        ps.pushPose();
        // Bind offset plus pose offset, converted from pixels to blocks by dividing by 16.
        ps.translate((bone.x + bone.oPosX) / 16f, (bone.y + bone.oPosY) / 16f, (bone.z + bone.oPosZ) / 16f);
        float rx = bone.xRot + bone.oRotX;
        float ry = bone.yRot + bone.oRotY;
        float rz = bone.zRot + bone.oRotZ;
        if (rx != 0f || ry != 0f || rz != 0f) {
            // JOML's ZYX order applies the X rotation to vertices first, then Y, then Z.
            ps.mulPose(new Quaternionf().rotationZYX(rz, ry, rx));
        }
        // A "Gun" or "fire" bone starts its own pass and other bones inherit their parent's. A
        // "fire" bone nested under "Gun" therefore draws in PASS_FIRE, not PASS_GUN.
        int bonePass = "Gun".equals(bone.name) ? PASS_GUN
                : "fire".equals(bone.name) ? PASS_FIRE : parentPass;
        // Faces are skipped outside the requested pass, but children are still visited, so a gun
        // nested in a body bone still receives the body bone's transform.
        boolean drawFaces = pass == PASS_ALL || pass == bonePass;
        PoseStack.Pose pose = ps.last();
        Matrix4f m = pose.pose();
        Vector3f n = new Vector3f(), p = new Vector3f();
        // Paint-Aufnahme: Weltpositionen und UVs der Faces mitschneiden.
        boolean capture = Paint.capturing();
        // The empty list skips only the faces; the transform and the recursion below still happen.
        for (Face f : drawFaces ? bone.faces : List.<Face>of()) {
            pose.transformNormal(f.nx, f.ny, f.nz, n);
            // 20 floats: four corners times x, y, z, u, v, in the same order as the emitted
            // vertices.
            float[] cap = capture ? new float[20] : null;
            for (int i = 0; i < 4; i++) {
                // Corner positions are stored in pixels and converted to blocks here.
                m.transformPosition(f.pos[i * 3] / 16f, f.pos[i * 3 + 1] / 16f, f.pos[i * 3 + 2] / 16f, p);
                vc.addVertex(p.x, p.y, p.z, color, f.uv[i * 2], f.uv[i * 2 + 1],
                        overlay, light, n.x, n.y, n.z);
                if (cap != null) {
                    cap[i * 5] = p.x; cap[i * 5 + 1] = p.y; cap[i * 5 + 2] = p.z;
                    cap[i * 5 + 3] = f.uv[i * 2]; cap[i * 5 + 4] = f.uv[i * 2 + 1];
                }
            }
            if (cap != null) Paint.addFace(cap);
        }
        // Children render inside this bone's push, so they inherit its transform until the pop
        // below.
        for (Bone child : bone.children) {
            renderBone(child, ps, vc, light, overlay, bonePass, pass, color);
        }
        ps.popPose();
    }

    /** Per-Bone UV-Rechtecke [u,v,w,h] der gezeichneten Faces. */
    private final Map<String, List<int[]>> boneUvRects = new HashMap<>();

    /** Per-Bone UV-Layout (Rechtecke [u,v,w,h]). */
    public Map<String, List<int[]>> uvRects() {
        // The map is filled only during loading. The live map is returned, not a copy.
        ensureLoaded();
        return boneUvRects;
    }

    /**
     * Achsenparallele Box je Bone mit Faces, unter der übergebenen Pose, in
     * Modellkoordinaten (Blöcke).
     *
     * @return je Bone [minX,minY,minZ,maxX,maxY,maxZ] über die Ecken seiner Faces.
     */
    public List<double[]> collectModelBoxes(Map<String, float[]> pose) {
        // Passes no name list, so only boxes are collected.
        return collectModelBoxes(pose, null);
    }

    /** Wie {@link #collectModelBoxes(Map)}, mit parallel gefülltem Bone-Namen. */
    public List<double[]> collectModelBoxes(Map<String, float[]> pose,
            List<String> namesOut) {
        ensureLoaded();
        List<double[]> out = new ArrayList<>();
        // Starts from the identity, without the debug scale or any caller matrix, so boxes are in
        // model space.
        collectBone(root, new Matrix4f(), pose, out, namesOut);
        return out;
    }

    private static void collectBone(Bone bone, Matrix4f parent, Map<String, float[]> pose,
                                    List<double[]> out, List<String> namesOut) {
        // Copies the matrix so sibling bones do not see each other's transforms.
        Matrix4f m = new Matrix4f(parent);
        float[] ov = pose.get(bone.name);
        // Uses the same conversion as applyPose: Y negated and degrees to radians. The result
        // therefore depends only on the pose argument.
        float oPosX = ov == null ? 0f : ov[3], oPosY = ov == null ? 0f : -ov[4], oPosZ = ov == null ? 0f : ov[5];
        float oRotX = ov == null ? 0f : (float) Math.toRadians(ov[0]);
        float oRotY = ov == null ? 0f : (float) Math.toRadians(ov[1]);
        float oRotZ = ov == null ? 0f : (float) Math.toRadians(ov[2]);
        m.translate((bone.x + oPosX) / 16f, (bone.y + oPosY) / 16f, (bone.z + oPosZ) / 16f);
        // Same rotation order as render, so boxes line up with the drawn geometry.
        m.rotateZYX(bone.zRot + oRotZ, bone.yRot + oRotY, bone.xRot + oRotX);
        double[] box = null;
        for (Face f : bone.faces) {
            for (int i = 0; i < 4; i++) {
                Vector3f v = m.transformPosition(new Vector3f(
                        f.pos[i * 3] / 16f, f.pos[i * 3 + 1] / 16f, f.pos[i * 3 + 2] / 16f));
                // The first corner seeds the box, and later corners widen it.
                if (box == null) box = new double[] {v.x, v.y, v.z, v.x, v.y, v.z};
                else {
                    box[0] = Math.min(box[0], v.x); box[1] = Math.min(box[1], v.y); box[2] = Math.min(box[2], v.z);
                    box[3] = Math.max(box[3], v.x); box[4] = Math.max(box[4], v.y); box[5] = Math.max(box[5], v.z);
                }
            }
        }
        // Bones without faces add nothing, so out and namesOut keep matching indices. With
        // faceless bone A and faced bones B and C, both lists get exactly two entries, for B and
        // C.
        if (box != null) {
            out.add(box);
            if (namesOut != null) namesOut.add(bone.name);
        }
        for (Bone child : bone.children) collectBone(child, m, pose, out, namesOut);
    }

    private void ensureLoaded() {
        // Any failure below throws before root is assigned, so the next call tries the load again.
        if (root != null) return;
        JsonObject geo;
        // Any failure while opening or parsing is rethrown unchecked with the path attached.
        try (InputStream is = GeoModel.class.getResourceAsStream(geoPath);
             Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            JsonObject file = GSON.fromJson(reader, JsonObject.class);
            // Only the first geometry entry of the file is used.
            geo = file.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException("[Chameleon] Konnte Geo nicht laden: " + geoPath, e);
        }
        JsonObject desc = geo.getAsJsonObject("description");
        // The texture size turns pixel UV rectangles into 0..1 coordinates in buildFace.
        float texW = desc.get("texture_width").getAsFloat();
        float texH = desc.get("texture_height").getAsFloat();

        // Blockbench-Bones: absolute Pivots → Eltern-lokale Offsets
        Map<String, Bone> bones = new HashMap<>();
        // Absolute pivots by name. A parent must appear in the file before its children, because
        // both its pivot and its Bone are looked up here by name.
        Map<String, float[]> pivots = new HashMap<>();
        // Top-level bones hang under an empty root, so every one of them is drawn and boxed.
        Bone rootBone = new Bone();
        // An unnamed root holds all top-level bones, so one recursive walk reaches everything.
        rootBone.name = "";
        for (JsonElement boneEl : geo.getAsJsonArray("bones")) {
            JsonObject b = boneEl.getAsJsonObject();
            String name = b.get("name").getAsString();
            // Hitbox-Bones werden nicht geladen.
            if ("Hitbox".equals(name)) continue;
            String parentName = b.has("parent") ? b.get("parent").getAsString() : null;
            float[] pivot = arr3(b, "pivot");
            float[] rot = arr3(b, "rotation");
            pivots.put(name, pivot);
            // Top-level bones are measured from (0,24,0). A top-level pivot (0,24,0) gives offset
            // (0,0,0), and a child pivot (2,30,1) then gives x=2, y=-6, z=1.
            float[] parentPivot = parentName == null ? new float[] {0, 24, 0}
                    : pivots.get(parentName);

            Bone bone = new Bone();
            bone.name = name;
            bone.x = pivot[0] - parentPivot[0];
            // Geo Y points up while the model's Y points down, hence the negation.
            bone.y = -(pivot[1] - parentPivot[1]);
            bone.z = pivot[2] - parentPivot[2];
            // Bind rotations are converted once here, so render works only in radians.
            bone.xRot = (float) Math.toRadians(rot[0]);
            bone.yRot = (float) Math.toRadians(rot[1]);
            bone.zRot = (float) Math.toRadians(rot[2]);

            if (b.has("cubes")) {
                for (JsonElement ce : b.getAsJsonArray("cubes")) {
                    // Cube positions are made relative to this bone's own absolute pivot.
                    addCube(bone, ce.getAsJsonObject(), pivot, texW, texH);
                }
            }
            bones.put(name, bone);
            if (parentName == null) rootBone.children.add(bone);
            else bones.get(parentName).children.add(bone);
        }
        // Assigned before root, so byName is set whenever root is non-null.
        byName = bones;
        this.root = rootBone;
    }

    private void addCube(Bone bone, JsonObject cube, float[] pivot, float texW, float texH) {
        float[] o = arr3(cube, "origin");
        float[] s = arr3(cube, "size");
        float inf = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
        // Blockbench-origin → Bone-lokale ModelPart-Koordinaten (Y gespiegelt)
        float mcX = o[0] - pivot[0];
        // Mirrors Y around the pivot to get the cube's upper edge in down-positive space. With
        // pivot y=24, origin y=12 and size y=6, the cube spans 12..18, and mcY = 6 puts its top 6
        // pixels below the pivot.
        float mcY = pivot[1] - o[1] - s[1];
        float mcZ = o[2] - pivot[2];
        // The cube is used only for corner positions and normals; its UVs are replaced per face.
        // Inflate is applied equally on all three axes, without mirroring.
        ModelPart.Cube vanilla = new ModelPart.Cube(0, 0, mcX, mcY, mcZ,
                s[0], s[1], s[2], inf, inf, inf, false,
                texW, texH, EnumSet.allOf(Direction.class));

        // Face-UVs aus der Geo-Datei; Faces ohne UV-Fläche entfallen.
        JsonElement uvEl = cube.get("uv");
        for (int i = 0; i < vanilla.polygons.length; i++) {
            // Polygon index i is mapped to a face key through the fixed table.
            String face = FACE_BY_INDEX[i];
            float[] uvRect = faceUv(uvEl, face, s);
            // Zero-width or zero-height faces are neither drawn nor recorded.
            if (uvRect[2] == 0f || uvRect[3] == 0f) continue;
            recordUvRect(bone.name, uvRect);
            bone.faces.add(buildFace(vanilla.polygons[i], uvRect, texW, texH, face));
        }
    }

    /**
     * Face-UV-Rechteck [u,v,w,h] (negative w/h = gespiegelt, als Rechteck
     * registriert) in den per-Bone-Cache legen; Rechtecke unter 0.5 Pixel
     * Kantenlänge entfallen.
     */
    private void recordUvRect(String boneName, float[] uvRect) {
        float u = uvRect[0], v = uvRect[1], w = uvRect[2], h = uvRect[3];
        // A negative size marks a mirrored face. The rectangle is normalised, so u=10, w=-4
        // becomes u=6, w=4.
        if (w < 0f) { u += w; w = -w; }
        if (h < 0f) { v += h; h = -h; }
        if (w < 0.5f || h < 0.5f) return;
        // Coordinates are rounded to whole pixels.
        boneUvRects.computeIfAbsent(boneName, k -> new ArrayList<>())
                .add(new int[] {Math.round(u), Math.round(v), Math.round(w), Math.round(h)});
    }

    /** ModelPart-Polygon → Face, UVs aus dem Geo-Rechteck. */
    private static Face buildFace(ModelPart.Polygon poly, float[] uv, float texW, float texH, String face) {
        ModelPart.Vertex[] vs = poly.vertices();
        // The vertex UV extents split the corners into left/right and top/bottom halves.
        float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE;
        float minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
        for (ModelPart.Vertex v : vs) {
            minU = Math.min(minU, v.u()); maxU = Math.max(maxU, v.u());
            minV = Math.min(minV, v.v()); maxV = Math.max(maxV, v.v());
        }
        float midU = (minU + maxU) * 0.5f, midV = (minV + maxV) * 0.5f;
        float u0 = uv[0] / texW, v0 = uv[1] / texH;
        float u1 = (uv[0] + uv[2]) / texW, v1 = (uv[1] + uv[3]) / texH;
        boolean flipV = "down".equals(face); // Down-Face V gespiegelt

        Face f = new Face();
        for (int i = 0; i < 4; i++) {
            ModelPart.Vertex v = vs[i];
            f.pos[i * 3] = v.x(); f.pos[i * 3 + 1] = v.y(); f.pos[i * 3 + 2] = v.z();
            // Left-half corners get u0 and right-half corners get u1, which keeps the corner
            // orientation. A negative width makes u1 smaller than u0 and mirrors the face.
            f.uv[i * 2] = v.u() <= midU ? u0 : u1;
            boolean top = v.v() <= midV;
            // On the down face, the top and bottom V values are swapped.
            f.uv[i * 2 + 1] = (top != flipV) ? v0 : v1;
        }
        // The normal stays in bone space and is transformed at render time.
        f.nx = poly.normal().x(); f.ny = poly.normal().y(); f.nz = poly.normal().z();
        return f;
    }

    /**
     * Face-UV-Rechteck [u,v,w,h]: aus dem per-Face-Objekt ("uv", "uv_size"),
     * sonst Box-UV mit w = Breite, h = Höhe, d = Tiefe:
     * up(u+d,v,w,d) down(u+d+w,v,w,d) west(u,v+d,d,h)
     * north(u+d,v+d,w,h) east(u+d+w,v+d,d,h) south(u+2d+w,v+d,w,h).
     */
    private static float[] faceUv(JsonElement uvEl, String face, float[] s) {
        // The "uv" value is either a box-UV array or a per-face object. Faces missing from the
        // object get a zero rectangle, which addCube skips.
        if (!uvEl.isJsonArray()) {
            JsonObject faces = uvEl.getAsJsonObject();
            if (faces.has(face)) {
                JsonObject fo = faces.getAsJsonObject(face);
                JsonArray u = fo.getAsJsonArray("uv");
                JsonArray sz = fo.getAsJsonArray("uv_size");
                return new float[] {u.get(0).getAsFloat(), u.get(1).getAsFloat(),
                        sz.get(0).getAsFloat(), sz.get(1).getAsFloat()};
            }
            return new float[] {0, 0, 0, 0};
        }
        JsonArray a = uvEl.getAsJsonArray();
        float u = a.get(0).getAsFloat(), v = a.get(1).getAsFloat();
        float sx = s[0], sy = s[1], sz = s[2];
        // Box-UV example: with uv (0,0) and size (4,6,2), north gives {2,2,4,6} and south gives
        // {8,2,4,6}.
        return switch (face) {
            case "up" -> new float[] {u + sz, v, sx, sz};
            case "down" -> new float[] {u + sz + sx, v, sx, sz};
            case "west" -> new float[] {u, v + sz, sz, sy};
            case "north" -> new float[] {u + sz, v + sz, sx, sy};
            case "east" -> new float[] {u + sz + sx, v + sz, sz, sy};
            // Covers "south", the only key in FACE_BY_INDEX not handled above.
            default -> new float[] {u + sz + sx + sz, v + sz, sx, sy};
        };
    }

    private static float[] arr3(JsonObject b, String key) {
        // A missing key yields zeros, so a bone without "rotation" has no bind rotation.
        if (!b.has(key)) return new float[] {0, 0, 0};
        JsonArray a = b.getAsJsonArray(key);
        return new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static final class Bone {
        String name;
        /**
         * Parent-relative offset in pixels with Y down, then the bind rotation in radians.
         */
        float x, y, z;
        float xRot, yRot, zRot;
        /**
         * Written only by applyPose and read only by render.
         */
        float oRotX, oRotY, oRotZ, oPosX, oPosY, oPosZ; // Pose-Offsets (additiv)
        final List<Face> faces = new ArrayList<>();
        final List<Bone> children = new ArrayList<>();
    }

    private static final class Face {
        /**
         * Bone-local pixel coordinates, converted to blocks at draw time.
         */
        final float[] pos = new float[12]; // 4 Ecken xyz
        /**
         * UVs already normalised to 0..1, two per corner.
         */
        final float[] uv = new float[8];
        float nx, ny, nz;
    }

}
