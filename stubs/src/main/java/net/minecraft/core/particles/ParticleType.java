// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public abstract class ParticleType<T extends ParticleOptions> {
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
}
