/*
 * Keeps the game state in static fields and collections that other code reads and changes
 * directly, and stores it as one pretty-printed JSON file in the world's root folder. load clears
 * each collection before refilling it from the file, but keeps each start setting at its current
 * value when its key is absent. save rebuilds the whole JSON tree from the current fields and
 * overwrites the file. Points are written through fromPoint and read back through toPoint as a
 * dimension string plus a five-number pos array. A parse error stops load partway and is only
 * logged, so sections read before the error hold new data and later sections keep their old
 * values.
 */
package ken.chameleon.game;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ken.chameleon.KenChameleon;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Hält den Spiel-Zustand (Lobby-Spawn, Map-Spawn-Pools, Tutorial, Lobbys, Einstellungen) und
 * persistiert ihn in der chameleon_game.json. Koordinaten werden inkl. Dimension gespeichert.
 */
public final class GameData {

    /** Ein gespeicherter Punkt (Dimension + Koordinaten + Blickrichtung). */
    public static final class Point {
        /**
         * Written verbatim as the JSON "dim" string and restored unchanged.
         */
        public final String dim;
        public final double x, y, z;
        /**
         * Stored as the 4th and 5th entries of the pos array, after x, y and z.
         */
        public final float yaw, pitch;

        public Point(String dim, double x, double y, double z, float yaw, float pitch) {
            this.dim = dim;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /** Achsenausgerichtete Box (Min/Max-Koordinaten). */
    public static final class Area {
        /**
         * The constructor normalizes these fields, so min is never greater than max on any axis.
         */
        public final double minX, minY, minZ, maxX, maxY, maxZ;

        /**
         * Corners may be given in any order: (5,0,2) and (1,3,2) give min 1/0/2 and max 5/3/2.
         */
        public Area(double x1, double y1, double z1, double x2, double y2, double z2) {
            this.minX = Math.min(x1, x2);
            this.minY = Math.min(y1, y2);
            this.minZ = Math.min(z1, z2);
            this.maxX = Math.max(x1, x2);
            this.maxY = Math.max(y1, y2);
            this.maxZ = Math.max(z1, z2);
        }

        /** Box aus zwei Block-Koordinaten — umschließt BEIDE Blöcke vollständig. */
        public static Area ofBlocks(int x1, int y1, int z1, int x2, int y2, int z2) {
            // Adds 1.0 to the max side so the far face of the larger block is included: blocks
            // (0,64,0) and (2,64,1) give 0/64/0 to 3/65/2.
            return new Area(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                    Math.max(x1, x2) + 1.0, Math.max(y1, y2) + 1.0, Math.max(z1, z2) + 1.0);
        }

        public boolean contains(double x, double y, double z) {
            // Both bounds are inclusive, so a point exactly on a max face counts as inside, and a
            // box with min equal to max still contains that plane.
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }

        @Override
        public String toString() {
            // Locale.ROOT keeps the decimal format independent of the server locale, and %.0f
            // rounds each corner to a whole number for display.
            return String.format(Locale.ROOT, "%.0f/%.0f/%.0f bis %.0f/%.0f/%.0f",
                    minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /** Bereits bekannte Spieler. */
    public static final Set<UUID> KNOWN = new LinkedHashSet<>();

    /** Tutorial-Fortschritt je Spieler (UUID → Fortschritt). */
    public static final Map<UUID, Integer> TUTORIAL_PROGRESS = new LinkedHashMap<>();

    /** Anzahl der Tutorial-Areas. */
    public static final int TUTORIAL_AREAS = 5;

    /** Anzahl der Tutorial-Wände. */
    public static final int TUTORIAL_WALLS = 6;

    /** Ein Attrappe-NPC: Position + Grundform, feste Größe und Skin. */
    public static final class Dummy {
        public final Point point;
        public final String pose;
        public final int width, height;
        /**
         * Kept as the array that was passed in, and written to JSON as Base64.
         */
        public final byte[] skin;

        public Dummy(Point point, String pose, int width, int height, byte[] skin) {
            this.point = point;
            // A null pose becomes "", so save always writes a string for pose.
            this.pose = pose == null ? "" : pose;
            this.width = width;
            this.height = height;
            this.skin = skin;
        }
    }

    /** Feste Tutorial-Attrappen nach Schlüssel. */
    public static final Map<String, Dummy> TUTORIAL_DUMMIES = new LinkedHashMap<>();

    /** Spawnpunkt des Tutorials. */
    public static Point tutorialSpawn;

    /** Bereiche der Tutorial-Areas: Index 0..5 (gespeichert unter Key "1".."6"), null = nicht gesetzt. */
    public static final Area[] TUTORIAL = new Area[TUTORIAL_WALLS];

    /** Der gemeinsame Lobby-Modus-Spawn. */
    public static Point lobby;

    /** Mapname → Spawnpunkte. */
    public static final Map<String, List<Point>> MAPS = new LinkedHashMap<>();

    /** Mapname → Zeitwert. */
    public static final Map<String, Integer> MAP_TIMES = new LinkedHashMap<>();

    /** Mapname → Autor. */
    public static final Map<String, String> AUTHORS = new LinkedHashMap<>();

    /** Mapname → Anzeigename (optionaler "schöner" Anzeigename). */
    public static final Map<String, String> DISPLAY = new LinkedHashMap<>();

    /** Anzeigename für eine Map-Bezeichnung (Fallback: die Bezeichnung selbst). */
    public static String display(String key) {
        // Returns the key itself when there is no entry or the entry is blank: if "castle" maps to
        // "  ", the result is "castle".
        String custom = DISPLAY.get(key);
        return (custom != null && !custom.isBlank()) ? custom : key;
    }

    /** Lobby-Name → (Spieler → Lobby-Punkte). */
    public static final Map<String, Map<UUID, LobbyScore>> LOBBIES = new LinkedHashMap<>();

    /** Die gerade laufende Lobby — mit Lobby-Namen. */
    public static String activeLobby;

    /** Runden-Zählung je Lobby. */
    public static final Map<String, Integer> LOBBY_ROUNDS = new LinkedHashMap<>();

    /** Ein Lobby-Eintrag: Anzeigename + Punkte. */
    public static final class LobbyScore {
        /**
         * Unlike Point, these fields can change, and save writes whatever values they hold at that
         * moment.
         */
        public String name;
        public int points;

        public LobbyScore(String name, int points) {
            this.name = name;
            this.points = points;
        }
    }

    /** Punktetafel der gerade laufenden Lobby (leer, wenn keine läuft). */
    public static Map<UUID, LobbyScore> activeScores() {
        // Map.of() is unmodifiable, so writing into the result only works while a lobby is active
        // and has a score table.
        Map<UUID, LobbyScore> scores = activeLobby == null ? null : LOBBIES.get(activeLobby);
        return scores == null ? Map.of() : scores;
    }

    /** Einstellungen für den Lobby-Start. */
    public static int sucherCount = 1;
    /**
     * These defaults stay in effect when the file is missing or lacks the matching key.
     */
    public static int hideTimeSec = 120;
    public static int seekTimeSec = 300;
    public static String mapName = "";
    /** Index der Tageszeit. */
    public static int dayTimeIdx = 0;
    /** Index des Wetters. */
    public static int weatherIdx = 0;
    /** Auto-Ruf-Intervall in Sekunden. */
    public static int autoWhistleSec = 0;

    /**
     * Used both to parse and to write, so the file is always written indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private GameData() {
    }

    private static Path file(MinecraftServer server) {
        // Lies in the world's root folder, so each world keeps its own state.
        return server.getWorldPath(LevelResource.ROOT).resolve("chameleon_game.json");
    }

    /** Lädt den Spiel-Zustand. */
    public static void load(MinecraftServer server) {
        Path path = file(server);
        // Without a file, nothing is cleared and every field keeps what it already held.
        if (!Files.exists(path)) {
            return;
        }
        try {
            // An empty file makes Gson return null, and the following has() call then throws into
            // the catch below, which only logs it.
            JsonObject root = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8),
                    JsonObject.class);
            // Unlike the settings further down, lobby is reset to null when its key is absent.
            lobby = root.has("lobby") ? toPoint(root.getAsJsonObject("lobby")) : null;
            MAPS.clear();
            if (root.has("maps")) {
                JsonObject maps = root.getAsJsonObject("maps");
                for (String name : maps.keySet()) {
                    List<Point> spawns = new ArrayList<>();
                    // Each spawn must be an object with dim and pos; a malformed entry throws and
                    // stops the rest of the load.
                    for (JsonElement element : maps.getAsJsonArray(name)) {
                        spawns.add(toPoint(element.getAsJsonObject()));
                    }
                    MAPS.put(name, spawns);
                }
            }
            AUTHORS.clear();
            if (root.has("authors")) {
                JsonObject authors = root.getAsJsonObject("authors");
                for (String name : authors.keySet()) {
                    AUTHORS.put(name, authors.get(name).getAsString());
                }
            }
            KNOWN.clear();
            if (root.has("known")) {
                for (JsonElement el : root.getAsJsonArray("known")) {
                    try {
                        // Strings that are not valid UUIDs are skipped one by one rather than
                        // stopping the load.
                        KNOWN.add(UUID.fromString(el.getAsString()));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            TUTORIAL_DUMMIES.clear();
            if (root.has("tutorialDummies")) {
                JsonObject dummies = root.getAsJsonObject("tutorialDummies");
                for (String name : dummies.keySet()) {
                    JsonObject d = dummies.getAsJsonObject(name);
                    // point, w, h and skin must be present, and a missing one stops the load; only
                    // pose is optional and becomes "".
                    TUTORIAL_DUMMIES.put(name, new Dummy(
                            toPoint(d.getAsJsonObject("point")),
                            d.has("pose") ? d.get("pose").getAsString() : "",
                            d.get("w").getAsInt(), d.get("h").getAsInt(),
                            Base64.getDecoder().decode(d.get("skin").getAsString())));
                }
            }
            TUTORIAL_PROGRESS.clear();
            if (root.has("tutorialProgress")) {
                JsonObject prog = root.getAsJsonObject("tutorialProgress");
                for (String key : prog.keySet()) {
                    try {
                        // getAsInt throws NumberFormatException, which is an
                        // IllegalArgumentException, so a non-numeric value is skipped just like a
                        // bad UUID key.
                        TUTORIAL_PROGRESS.put(UUID.fromString(key), prog.get(key).getAsInt());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            tutorialSpawn = root.has("tutorialSpawn")
                    ? toPoint(root.getAsJsonObject("tutorialSpawn")) : null;
            // Clearing every slot first leaves null in each area that the file does not list.
            Arrays.fill(TUTORIAL, null);
            if (root.has("tutorialAreas")) {
                JsonObject areas = root.getAsJsonObject("tutorialAreas");
                // The array has TUTORIAL_WALLS (6) slots; slot i is read from key i+1, so
                // TUTORIAL[0] comes from "1", and an array whose length is not 6 leaves its slot
                // null.
                for (int i = 0; i < TUTORIAL.length; i++) {
                    String key = String.valueOf(i + 1);
                    if (areas.has(key)) {
                        JsonArray a = areas.getAsJsonArray(key);
                        if (a.size() == 6) {
                            TUTORIAL[i] = new Area(a.get(0).getAsDouble(), a.get(1).getAsDouble(),
                                    a.get(2).getAsDouble(), a.get(3).getAsDouble(),
                                    a.get(4).getAsDouble(), a.get(5).getAsDouble());
                        }
                    }
                }
            }
            DISPLAY.clear();
            if (root.has("displayNames")) {
                JsonObject names = root.getAsJsonObject("displayNames");
                for (String name : names.keySet()) {
                    DISPLAY.put(name, names.get(name).getAsString());
                }
            }
            MAP_TIMES.clear();
            if (root.has("mapTimes")) {
                JsonObject times = root.getAsJsonObject("mapTimes");
                for (String name : times.keySet()) {
                    MAP_TIMES.put(name, times.get(name).getAsInt());
                }
            }
            // Each setting keeps its current value when its key is absent.
            sucherCount = root.has("sucherCount") ? root.get("sucherCount").getAsInt() : sucherCount;
            hideTimeSec = root.has("hideTimeSec") ? root.get("hideTimeSec").getAsInt() : hideTimeSec;
            seekTimeSec = root.has("seekTimeSec") ? root.get("seekTimeSec").getAsInt() : seekTimeSec;
            mapName = root.has("mapName") ? root.get("mapName").getAsString() : mapName;
            dayTimeIdx = root.has("dayTimeIdx") ? root.get("dayTimeIdx").getAsInt() : dayTimeIdx;
            weatherIdx = root.has("weatherIdx") ? root.get("weatherIdx").getAsInt() : weatherIdx;
            // When autoWhistleSec is absent, autoWhistleMin is used and converted from minutes to
            // seconds, for example 2 becomes 120; save writes only autoWhistleSec.
            autoWhistleSec = root.has("autoWhistleSec") ? root.get("autoWhistleSec").getAsInt()
                    : root.has("autoWhistleMin") ? root.get("autoWhistleMin").getAsInt() * 60
                    : autoWhistleSec;
            LOBBIES.clear();
            if (root.has("lobbies")) {
                JsonObject lobbies = root.getAsJsonObject("lobbies");
                for (String name : lobbies.keySet()) {
                    Map<UUID, LobbyScore> members = new LinkedHashMap<>();
                    JsonObject obj = lobbies.getAsJsonObject(name);
                    for (String key : obj.keySet()) {
                        JsonObject one = obj.getAsJsonObject(key);
                        try {
                            // A missing name becomes "?" and missing points become 0; a member
                            // whose key is not a valid UUID is skipped.
                            members.put(UUID.fromString(key),
                                    new LobbyScore(one.has("name") ? one.get("name").getAsString() : "?",
                                            one.has("points") ? one.get("points").getAsInt() : 0));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    // A lobby with no valid members is still stored as an empty map, so it still
                    // counts as an existing lobby below.
                    LOBBIES.put(name, members);
                }
            }
            LOBBY_ROUNDS.clear();
            if (root.has("lobbyRounds")) {
                JsonObject rounds = root.getAsJsonObject("lobbyRounds");
                for (String name : rounds.keySet()) {
                    LOBBY_ROUNDS.put(name, rounds.get(name).getAsInt());
                }
            }
            // LOBBIES must be loaded before this check, since it tests the name against that map.
            activeLobby = root.has("activeLobby") ? root.get("activeLobby").getAsString() : null;
            if (activeLobby != null && !LOBBIES.containsKey(activeLobby)) {
                activeLobby = null; // Lobby existiert nicht mehr
            }
        } catch (Exception e) {
            // Catches every exception, so a bad file never stops the server but may leave the
            // state partly loaded.
            KenChameleon.LOGGER.warn("[Chameleon] chameleon_game.json konnte nicht geladen werden", e);
        }
    }

    /** Speichert den Spiel-Zustand. */
    public static void save(MinecraftServer server) {
        // Built new on each call, so every collection is written in full, including empty ones.
        JsonObject root = new JsonObject();
        // Omitted when null; load then sets lobby back to null.
        if (lobby != null) {
            root.add("lobby", fromPoint(lobby));
        }
        JsonObject maps = new JsonObject();
        for (Map.Entry<String, List<Point>> e : MAPS.entrySet()) {
            JsonArray arr = new JsonArray();
            for (Point p : e.getValue()) {
                arr.add(fromPoint(p));
            }
            maps.add(e.getKey(), arr);
        }
        root.add("maps", maps);
        JsonObject authors = new JsonObject();
        for (Map.Entry<String, String> e : AUTHORS.entrySet()) {
            authors.addProperty(e.getKey(), e.getValue());
        }
        root.add("authors", authors);
        JsonArray known = new JsonArray();
        for (UUID id : KNOWN) {
            known.add(id.toString());
        }
        root.add("known", known);
        JsonObject dummies = new JsonObject();
        for (Map.Entry<String, Dummy> e : TUTORIAL_DUMMIES.entrySet()) {
            JsonObject d = new JsonObject();
            d.add("point", fromPoint(e.getValue().point));
            d.addProperty("pose", e.getValue().pose);
            d.addProperty("w", e.getValue().width);
            d.addProperty("h", e.getValue().height);
            // Encodes the raw skin bytes, which load decodes back with Base64.
            d.addProperty("skin", Base64.getEncoder().encodeToString(e.getValue().skin));
            dummies.add(e.getKey(), d);
        }
        root.add("tutorialDummies", dummies);
        JsonObject prog = new JsonObject();
        for (Map.Entry<UUID, Integer> e : TUTORIAL_PROGRESS.entrySet()) {
            prog.addProperty(e.getKey().toString(), e.getValue());
        }
        root.add("tutorialProgress", prog);
        if (tutorialSpawn != null) {
            root.add("tutorialSpawn", fromPoint(tutorialSpawn));
        }
        JsonObject areas = new JsonObject();
        // Slot i is written under key i+1, the same layout that load reads back.
        for (int i = 0; i < TUTORIAL.length; i++) {
            Area a = TUTORIAL[i];
            if (a != null) {
                JsonArray arr = new JsonArray();
                // Written as min before max; load passes them through the Area constructor, which
                // normalizes them again.
                for (double v : new double[] {a.minX, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ}) {
                    arr.add(v);
                }
                areas.add(String.valueOf(i + 1), arr);
            }
        }
        root.add("tutorialAreas", areas);
        JsonObject names = new JsonObject();
        for (Map.Entry<String, String> e : DISPLAY.entrySet()) {
            names.addProperty(e.getKey(), e.getValue());
        }
        root.add("displayNames", names);
        JsonObject times = new JsonObject();
        for (Map.Entry<String, Integer> e : MAP_TIMES.entrySet()) {
            times.addProperty(e.getKey(), e.getValue());
        }
        root.add("mapTimes", times);
        root.addProperty("sucherCount", sucherCount);
        root.addProperty("hideTimeSec", hideTimeSec);
        root.addProperty("seekTimeSec", seekTimeSec);
        root.addProperty("mapName", mapName);
        root.addProperty("dayTimeIdx", dayTimeIdx);
        root.addProperty("weatherIdx", weatherIdx);
        root.addProperty("autoWhistleSec", autoWhistleSec);
        JsonObject lobbies = new JsonObject();
        for (Map.Entry<String, Map<UUID, LobbyScore>> e : LOBBIES.entrySet()) {
            JsonObject members = new JsonObject();
            for (Map.Entry<UUID, LobbyScore> m : e.getValue().entrySet()) {
                JsonObject one = new JsonObject();
                one.addProperty("name", m.getValue().name);
                one.addProperty("points", m.getValue().points);
                members.add(m.getKey().toString(), one);
            }
            lobbies.add(e.getKey(), members);
        }
        root.add("lobbies", lobbies);
        JsonObject rounds = new JsonObject();
        for (Map.Entry<String, Integer> e : LOBBY_ROUNDS.entrySet()) {
            rounds.addProperty(e.getKey(), e.getValue());
        }
        root.add("lobbyRounds", rounds);
        // Omitted when no lobby is running, which load reads back as null.
        if (activeLobby != null) {
            root.addProperty("activeLobby", activeLobby);
        }
        try {
            // Creates or overwrites the file; on IOException the in-memory state stays as it is,
            // and the error is only logged.
            Files.writeString(file(server), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            KenChameleon.LOGGER.warn("[Chameleon] chameleon_game.json konnte nicht gespeichert werden", e);
        }
    }

    /**
     * Expects pos to hold x, y, z, yaw and pitch in that order; a missing field or entry throws,
     * and load's catch handles it.
     */
    private static Point toPoint(JsonObject o) {
        JsonArray a = o.getAsJsonArray("pos");
        return new Point(o.get("dim").getAsString(),
                a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble(),
                a.get(3).getAsFloat(), a.get(4).getAsFloat());
    }

    /**
     * The inverse of toPoint: yaw and pitch are written as the 4th and 5th numbers of pos.
     */
    private static JsonObject fromPoint(Point p) {
        JsonObject o = new JsonObject();
        o.addProperty("dim", p.dim);
        JsonArray a = new JsonArray();
        a.add(p.x);
        a.add(p.y);
        a.add(p.z);
        a.add(p.yaw);
        a.add(p.pitch);
        o.add("pos", a);
        return o;
    }
}
