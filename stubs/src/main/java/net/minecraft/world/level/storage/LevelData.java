// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {

    public static class RespawnData {
        public BlockPos pos() { return null; }
    }
}
