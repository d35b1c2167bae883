// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    public LayerLightEventListener getLayerListener(LightLayer a0) { return null; }
}
