// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String fallback);
}
