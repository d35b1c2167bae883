// Stand-in for Fabric API (not the real code): keeps the particle providers the client uses.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import com.mojang.blaze3d.platform.NativeImage;

public interface ParticleProviderRegistry {
    static ParticleProviderRegistry getInstance() { return Impl.INSTANCE; }

    <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProviderRegistry.PendingParticleProvider<T> provider);

    interface PendingParticleProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    final class Impl implements ParticleProviderRegistry {
        static final Impl INSTANCE = new Impl();
        /** Missing art: every particle sprite is a blank 16x16 image. */
        private static final SpriteSet BLANK = () -> new TextureAtlasSprite(new SpriteContents(new NativeImage(16, 16, true)));
        private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

        public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> provider) {
            // Fabric creates the provider once particle sprites have loaded; here it is created at
            // once, with the blank sprite set.
            providers.put(type, provider.create(BLANK));
        }

        @SuppressWarnings("unchecked")
        public static <T extends ParticleOptions> ParticleProvider<T> provider(ParticleType<?> type) {
            return (ParticleProvider<T>) INSTANCE.providers.get(type);
        }
    }
}
