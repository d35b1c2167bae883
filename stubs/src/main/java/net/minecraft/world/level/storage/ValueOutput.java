// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putString(String key, String value);
}
