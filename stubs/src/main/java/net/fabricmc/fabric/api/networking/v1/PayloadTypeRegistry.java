// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import io.netty.buffer.ByteBuf;

public interface PayloadTypeRegistry<B extends FriendlyByteBuf> {
    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return null; }
    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> a0, StreamCodec<? super B, T> a1);
    static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return null; }
}
