/*
 * Reports four clone counters: count, max, recharging and nextSec, each written as a VarInt in
 * that order and read back in the same order.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Klon-Anzahl + Cooldown. */
public record CloneStatePayload(int count, int max, int recharging, int nextSec) implements CustomPacketPayload {
    public static final Type<CloneStatePayload> TYPE = new Type<>(KenChameleon.id("clone_state"));
    /**
     * VarInts keep small counters short: a value of 3 takes one byte and 300 takes two, while any
     * negative number takes five.
     */
    public static final StreamCodec<ByteBuf, CloneStatePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, CloneStatePayload::count,
        ByteBufCodecs.VAR_INT, CloneStatePayload::max,
        ByteBufCodecs.VAR_INT, CloneStatePayload::recharging,
        ByteBufCodecs.VAR_INT, CloneStatePayload::nextSec,
        CloneStatePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
