// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.client.particle.SpriteSet;

public interface ParticleProviderRegistry {
    static ParticleProviderRegistry getInstance() { return null; }
    <T extends ParticleOptions> void register(ParticleType<T> a0, ParticleProviderRegistry.PendingParticleProvider<T> a1);

    public interface PendingParticleProvider<T extends ParticleOptions> {
    ParticleProvider<T> create(SpriteSet a0);
    }
}
