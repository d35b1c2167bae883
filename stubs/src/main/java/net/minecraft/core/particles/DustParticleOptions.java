// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
