// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Map;

public interface ValueOutput {
    void putString(String key, String value);

    static ValueOutput of(Map<String, String> values) { return values::put; }
}
