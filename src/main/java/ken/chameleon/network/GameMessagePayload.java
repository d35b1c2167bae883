/*
 * Carries a centered message made of a main line, a sub line and a hold time in tenths of a
 * second, so holdTenths 25 means 2.5 seconds.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Center title + subtitle, held for holdTenths tenths of a second. */
public record GameMessagePayload(String main, String sub, int holdTenths) implements CustomPacketPayload {
    public static final Type<GameMessagePayload> TYPE = new Type<>(KenChameleon.id("game_message"));
    /**
     * Both texts come before the VarInt hold time, and any hold up to 127 tenths fits in a single
     * byte.
     */
    public static final StreamCodec<ByteBuf, GameMessagePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, GameMessagePayload::main,
        ByteBufCodecs.STRING_UTF8, GameMessagePayload::sub,
        ByteBufCodecs.VAR_INT, GameMessagePayload::holdTenths,
        GameMessagePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
