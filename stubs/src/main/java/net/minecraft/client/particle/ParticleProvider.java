// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T a0, ClientLevel a1, double a2, double a3, double a4, double a5, double a6, double a7, RandomSource a8);
}
