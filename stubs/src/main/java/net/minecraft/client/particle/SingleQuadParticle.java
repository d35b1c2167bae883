// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected SingleQuadParticle() {}
    protected float alpha;
    protected float quadSize;
    protected SingleQuadParticle(ClientLevel a0, double a1, double a2, double a3, double a4, double a5, double a6, TextureAtlasSprite a7) {}
    protected abstract SingleQuadParticle.Layer getLayer();
    public void setColor(float a0, float a1, float a2) { }

    public static class Layer {
        public static final SingleQuadParticle.Layer TRANSLUCENT = null;
    }
}
