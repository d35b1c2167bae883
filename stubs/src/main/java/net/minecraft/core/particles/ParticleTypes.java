// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType();
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>() {};
}
