// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an entry within a registry (the registry itself named by its own id). */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }
}
