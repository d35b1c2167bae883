/*
 * Marks or unmarks one entity, given by numeric id, as painting, with the id sent as a VarInt and
 * the state as one boolean byte.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Mark/unmark an entity as painting. */
public record PaintingPayload(int entityId, boolean painting) implements CustomPacketPayload {
    public static final Type<PaintingPayload> TYPE = new Type<>(KenChameleon.id("painting"));
    /**
     * An entity id below 128 fits in one VarInt byte, so such an update is two bytes long.
     */
    public static final StreamCodec<ByteBuf, PaintingPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, PaintingPayload::entityId,
        ByteBufCodecs.BOOL, PaintingPayload::painting,
        PaintingPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
