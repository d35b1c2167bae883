// Stand-in for Minecraft (not the real code): a particle drawn as one textured quad (drawing does nothing).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float alpha = 1.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected abstract SingleQuadParticle.Layer getLayer();

    public void setColor(float r, float g, float b) {
    }

    public record Layer(boolean translucent) {
        public static final SingleQuadParticle.Layer TRANSLUCENT = new Layer(true);
    }
}
