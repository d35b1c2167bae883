// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    protected DustParticleOptions() {}
    public DustParticleOptions(int a0, float a1) {}
}
