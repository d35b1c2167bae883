/*
 * Bundles the tutorial display state into one payload: five counters, a done flag and a list of
 * wall coordinates. The composite codec writes these in component order and rebuilds the record by
 * reading them in that same order.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The tutorial state the client renders from.
 */
public record TutorialPayload(
        int area,
        int points,
        boolean done,
        int found,
        int dummies,
        int seconds,
        // Wall coordinates, at most 64 values on the wire.
        List<Double> walls) implements CustomPacketPayload
{
    public static final Type<TutorialPayload> TYPE =
            new Type<>(KenChameleon.id("tutorial"));

    /**
     * The walls list goes out as a variable-length count followed by 8-byte doubles. list(64)
     * rejects a count above 64, so a full list of walls takes at most 512 bytes, and a larger list
     * cannot be sent.
     */
    public static final StreamCodec<ByteBuf, TutorialPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TutorialPayload::area,
                    ByteBufCodecs.VAR_INT, TutorialPayload::points,
                    ByteBufCodecs.BOOL, TutorialPayload::done,
                    ByteBufCodecs.VAR_INT, TutorialPayload::found,
                    ByteBufCodecs.VAR_INT, TutorialPayload::dummies,
                    ByteBufCodecs.VAR_INT, TutorialPayload::seconds,
                    ByteBufCodecs.DOUBLE.apply(
                            ByteBufCodecs.list(64)),
                    TutorialPayload::walls,
                    TutorialPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
