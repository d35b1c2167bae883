// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.LightLayer;

/** No light simulation: full sky light, no block light. */
public class LevelLightEngine {
    public LayerLightEventListener getLayerListener(LightLayer layer) { return pos -> layer == LightLayer.SKY ? 15 : 0; }
}
