/*
 * Assigns a pose, given as a string, to the entity with the given numeric id.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the pose of an entity. */
public record PosePayload(int entityId, String pose) implements CustomPacketPayload {
    public static final Type<PosePayload> TYPE = new Type<>(KenChameleon.id("pose"));
    /**
     * The id goes as a VarInt followed by the pose as length-prefixed UTF-8, and the string is not
     * matched against any list of poses here.
     */
    public static final StreamCodec<ByteBuf, PosePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, PosePayload::entityId,
        ByteBufCodecs.STRING_UTF8, PosePayload::pose,
        PosePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
