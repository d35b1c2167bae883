/*
 * Wraps a single dead flag in a custom payload, which CODEC writes as one boolean byte and
 * rebuilds the record from.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Toggles the "dead" flag. */
public record DeathPayload(boolean dead) implements CustomPacketPayload {
    /**
     * type() returns this one shared Type, so every DeathPayload carries the same payload
     * identifier.
     */
    public static final Type<DeathPayload> TYPE = new Type<>(KenChameleon.id("death"));
    public static final StreamCodec<ByteBuf, DeathPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, DeathPayload::dead,
        DeathPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
