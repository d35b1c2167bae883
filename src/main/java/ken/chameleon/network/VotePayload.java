/*
 * Carries a client's vote as a single UTF-8 string under the "vote" type.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A vote cast by the client; {@code target} names what is voted for.
 */
public record VotePayload(String target) implements CustomPacketPayload
{
    public static final Type<VotePayload> TYPE =
            new Type<>(KenChameleon.id("vote"));

    /**
     * STRING_UTF8 writes a variable-length byte count and then the bytes. It rejects strings
     * longer than 32767 characters, and a null target cannot be encoded.
     */
    public static final StreamCodec<ByteBuf, VotePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, VotePayload::target,
                    VotePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
