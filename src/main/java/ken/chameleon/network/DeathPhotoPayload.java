/*
 * Carries one active flag that turns the death photo on or off, sent as one boolean byte that
 * CODEC encodes and decodes.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Show/hide the death photo. */
public record DeathPhotoPayload(boolean active) implements CustomPacketPayload {
    public static final Type<DeathPhotoPayload> TYPE = new Type<>(KenChameleon.id("death_photo"));
    /**
     * Decoding passes the boolean it reads straight into the record constructor.
     */
    public static final StreamCodec<ByteBuf, DeathPhotoPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, DeathPhotoPayload::active,
        DeathPhotoPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
