// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {

    public record CrumblingOverlay() {
    }
}
