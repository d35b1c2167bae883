// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry keeps its entries by id, in the order they were registered. */
public interface Registry<T> {
    Map<Identifier, T> entries();

    default T getValue(Identifier id) { return entries().get(id); }

    static <T> Registry<T> create() {
        Map<Identifier, T> map = new LinkedHashMap<>();
        return () -> map;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.entries().putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }
}
