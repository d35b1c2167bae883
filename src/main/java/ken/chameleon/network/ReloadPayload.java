/*
 * Asks for a reload for one entity, identified only by its numeric id and encoded as a single
 * VarInt.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Requests a reload for the given entity. */
public record ReloadPayload(int entityId) implements CustomPacketPayload {
    public static final Type<ReloadPayload> TYPE = new Type<>(KenChameleon.id("reload"));
    /**
     * With one field, the wire form is just that VarInt: id 5 takes one byte and id 200 takes two.
     */
    public static final StreamCodec<ByteBuf, ReloadPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, ReloadPayload::entityId,
        ReloadPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
