/*
 * Requests a lobby switch without any data, so the payload carries nothing beyond its type.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Lobby-Wechsel anfragen; ohne Felder. */
public record LobbySwitchPayload() implements CustomPacketPayload {
    public static final LobbySwitchPayload INSTANCE = new LobbySwitchPayload();
    public static final Type<LobbySwitchPayload> TYPE = new Type<>(KenChameleon.id("lobby_switch"));
    /**
     * StreamCodec.unit writes no bytes and decodes to the shared INSTANCE, so every received
     * request is that same object.
     */
    public static final StreamCodec<ByteBuf, LobbySwitchPayload> CODEC = StreamCodec.unit(INSTANCE);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
