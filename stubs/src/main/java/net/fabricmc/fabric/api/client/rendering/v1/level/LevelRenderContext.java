// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface LevelRenderContext {
    SubmitNodeCollector submitNodeCollector();
}
