// Stand-in for Fabric Loader (not the real code): reads every fabric.mod.json on the classpath and creates entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.MixinAgent;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<JsonObject> mods = new ArrayList<>();
    private Path gameDir = Path.of(System.getProperty("user.dir"), "run");

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The game folder; the start program sets it before the entrypoints run.
    public void setGameDir(Path dir) {
        gameDir = dir;
    }

    // Mixin config names of every mod, for the agent.
    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            // Only plain string entries are read here; Fabric Loader also accepts objects that
            // name a config and an environment, which would throw in this stub.
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        }
        return configs;
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        if (!MixinAgent.started) {
            throw new IllegalStateException("Mixins not applied: start the JVM with -javaagent:<host-stubs jar>");
        }
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            // Only plain class-name strings are read here; Fabric Loader also accepts objects with
            // a value and an adapter, which would throw in this stub.
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Entrypoint " + name.getAsString() + " of " + mod.get("id"), e);
                }
            }
        }
        return out;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
