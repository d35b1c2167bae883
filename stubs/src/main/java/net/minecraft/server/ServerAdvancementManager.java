// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** Advancements read from data/<namespace>/advancement/<path>.json on the classpath. */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> loaded = new ConcurrentHashMap<>();

    public AdvancementHolder get(Identifier id) {
        // Read lazily from the classpath, keeping only criterion names; Minecraft loads every
        // advancement from data packs at reload.
        return loaded.computeIfAbsent(id, k -> {
            String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
            try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return null;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                return new AdvancementHolder(id, java.util.Set.copyOf(json.getAsJsonObject("criteria").keySet()));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }


}
