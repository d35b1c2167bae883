/*
 * Signals a whistle that carries no data, using one shared instance, a unit codec and the
 * "whistle" type.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A whistle signal; it carries no data, so one shared instance is used.
 */
public record WhistlePayload() implements CustomPacketPayload
{
    public static final WhistlePayload INSTANCE = new WhistlePayload();

    public static final Type<WhistlePayload> TYPE =
            new Type<>(KenChameleon.id("whistle"));

    /**
     * The unit codec writes no bytes and returns INSTANCE on every decode. Encoding checks
     * equality with INSTANCE, and every WhistlePayload passes, because a record with no components
     * equals any other.
     */
    public static final StreamCodec<ByteBuf, WhistlePayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
