/*
 * Sends the index of a crossed tutorial wall as a single variable-length int under the
 * "tutorial_cross" type.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A tutorial wall was crossed; {@code wall} is its index.
 */
public record TutorialCrossPayload(int wall) implements CustomPacketPayload
{
    public static final Type<TutorialCrossPayload> TYPE =
            new Type<>(KenChameleon.id("tutorial_cross"));

    /**
     * The index comes back unchanged after a round trip, and no range check is made here, so any
     * int, negative ones included, encodes.
     */
    public static final StreamCodec<ByteBuf, TutorialCrossPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TutorialCrossPayload::wall,
                    TutorialCrossPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
