/*
 * Sends one tutorial point index as a variable-length int under the "tutorial_point" type.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A single tutorial point, sent by its index.
 */
public record TutorialPointPayload(int point) implements CustomPacketPayload
{
    public static final Type<TutorialPointPayload> TYPE =
            new Type<>(KenChameleon.id("tutorial_point"));

    /**
     * Decoding returns exactly the int that was encoded. The index is not checked against any
     * range, either before it is sent or after it is read.
     */
    public static final StreamCodec<ByteBuf, TutorialPointPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TutorialPointPayload::point,
                    TutorialPointPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
