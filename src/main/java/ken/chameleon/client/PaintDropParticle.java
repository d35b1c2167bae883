/*
 * A constructor flag chooses between two particle kinds: a drop that falls, collides and fades
 * only after landing, or a small puff that floats without physics and fades at once. The Provider
 * factories drop and puff fix that flag, use the first sprite of the set and tint each particle
 * with the colour of the particle option.
 */
package ken.chameleon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;

/**
 * Farbpartikel des Pinsels: entweder ein fallender Tropfen mit Schwerkraft
 * und Kollision oder ein kurzlebiger Farbstaub.
 */
public class PaintDropParticle extends SingleQuadParticle
{
    private final boolean puff;

    private PaintDropParticle(ClientLevel level, double x, double y, double z,
        double vx, double vy, double vz, TextureAtlasSprite sprite, boolean puff)
    {
        super(level, x, y, z, vx, vy, vz, sprite);
        this.puff = puff;
        // Reassigning the velocity keeps exactly the values passed in, overriding any change the
        // superclass constructor made to them.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        if (puff)
        {
            // Farbstaub: kurzlebig, ohne Schwerkraft und Kollision.
            this.quadSize = 0.015f;
            this.gravity = 0.0f;
            // At 0.2 alpha per tick a puff starting at full alpha fades out in about five ticks,
            // so the six-tick lifetime ends at roughly the same time.
            this.lifetime = 6;
            this.hasPhysics = false;
        }
        else
        {
            this.quadSize = 0.02f;
            this.gravity = 0.9f;
            // Forty ticks caps the whole life; a drop that lands late can reach its lifetime
            // before it finishes fading.
            this.lifetime = 40;
            this.hasPhysics = true;
        }
    }

    @Override
    public void tick()
    {
        // The superclass tick moves the particle, applies gravity and collision, and ages it
        // before the fade below is applied.
        super.tick();
        // Staub verblasst sofort, Tropfen erst nach der Landung.
        if (this.puff)
        {
            this.alpha -= 0.2f;
            if (this.alpha <= 0.0f) this.remove();
        }
        else if (this.onGround)
        {
            // Only after landing: 0.12 per tick takes about nine ticks from full alpha to zero.
            this.alpha -= 0.12f;
            if (this.alpha <= 0.0f) this.remove();
        }
    }

    @Override
    protected Layer getLayer()
    {
        // The translucent layer lets the falling alpha actually show.
        return Layer.TRANSLUCENT;
    }

    /** Erzeugt Tropfen oder Staub in der Farbe der Partikel-Option. */
    public static class Provider implements ParticleProvider<ColorParticleOption>
    {
        private final SpriteSet sprites;
        private final boolean puff;

        private Provider(SpriteSet sprites, boolean puff)
        {
            this.sprites = sprites;
            this.puff = puff;
        }

        public static Provider drop(SpriteSet sprites)
        {
            return new Provider(sprites, false);
        }

        public static Provider puff(SpriteSet sprites)
        {
            return new Provider(sprites, true);
        }

        @Override
        public Particle createParticle(ColorParticleOption options, ClientLevel level,
            double x, double y, double z, double vx, double vy, double vz, RandomSource random)
        {
            PaintDropParticle drop = new PaintDropParticle(level, x, y, z, vx, vy, vz,
                this.sprites.first(), this.puff);
            drop.setColor(options.getRed(), options.getGreen(), options.getBlue());
            return drop;
        }
    }
}
