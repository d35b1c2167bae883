/*
 * Reports one shot from an entity together with a seed, both sent as VarInts in that order.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A shot by the given entity, with a seed. */
public record ShootPayload(int entityId, int seed) implements CustomPacketPayload {
    public static final Type<ShootPayload> TYPE = new Type<>(KenChameleon.id("shoot"));
    /**
     * A negative seed costs five VarInt bytes, while seeds from 0 to 127 cost one.
     */
    public static final StreamCodec<ByteBuf, ShootPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, ShootPayload::entityId,
        ByteBufCodecs.VAR_INT, ShootPayload::seed,
        ShootPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
