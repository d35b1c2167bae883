/*
 * Sends collision boxes as one flat list of floats rather than as box objects, with each float
 * taking four bytes after a VarInt count.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Collision boxes as a flat float list (at most 512 values). */
public record HitboxPayload(List<Float> boxes) implements CustomPacketPayload {
    public static final Type<HitboxPayload> TYPE = new Type<>(KenChameleon.id("hitbox"));
    public static final StreamCodec<ByteBuf, HitboxPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list(512)), HitboxPayload::boxes,
        HitboxPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
