/*
 * Carries a splash event as a custom packet payload: three double coordinates, an integer seed and
 * a float size. One composite stream codec writes and reads them in component order.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A splash at a world position, with a seed and a size for the effect.
 */
public record SplashPayload(double x, double y, double z, int seed, float size)
        implements CustomPacketPayload
{
    public static final Type<SplashPayload> TYPE =
            new Type<>(KenChameleon.id("splash"));

    /**
     * Writes x, y and z as 8-byte doubles, seed as a variable-length int and size as a 4-byte
     * float. Decoding reads in the same order and passes the values to the constructor, so
     * reordering these entries changes the wire format on both ends.
     */
    public static final StreamCodec<ByteBuf, SplashPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, SplashPayload::x,
                    ByteBufCodecs.DOUBLE, SplashPayload::y,
                    ByteBufCodecs.DOUBLE, SplashPayload::z,
                    ByteBufCodecs.VAR_INT, SplashPayload::seed,
                    ByteBufCodecs.FLOAT, SplashPayload::size,
                    SplashPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
