// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Map;

public interface ValueInput {
    String getStringOr(String key, String fallback);

    static ValueInput of(Map<String, String> values) { return (k, f) -> values.getOrDefault(k, f); }
}
