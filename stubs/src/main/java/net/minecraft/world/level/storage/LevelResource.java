// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource ROOT = null;
}
