// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> a0, Identifier a1) { return null; }
    public Identifier identifier() { return null; }
}
