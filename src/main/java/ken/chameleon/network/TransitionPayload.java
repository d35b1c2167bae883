/*
 * Wraps one integer role in a custom packet payload. Its codec writes the role as a
 * variable-length int, and its type marks the packet as "transition".
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A transition, carrying the receiving player's role as a number.
 */
public record TransitionPayload(int role) implements CustomPacketPayload
{
    public static final Type<TransitionPayload> TYPE =
            new Type<>(KenChameleon.id("transition"));

    /**
     * VAR_INT takes one byte for roles 0 to 127 and five bytes for any negative role.
     */
    public static final StreamCodec<ByteBuf, TransitionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TransitionPayload::role,
                    TransitionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
