/*
 * Packs a clone request, a remove flag plus a pose name, into a custom payload that serializes
 * itself through CODEC and identifies itself through TYPE.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Spawn (remove=false) or delete (remove=true) a clone with the given pose. */
public record ClonePayload(boolean remove, String pose) implements CustomPacketPayload {
    public static final Type<ClonePayload> TYPE = new Type<>(KenChameleon.id("clone"));
    /**
     * Field order is the wire order: one boolean byte, then a length-prefixed UTF-8 string, and
     * decoding passes both values to the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, ClonePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, ClonePayload::remove,
        ByteBufCodecs.STRING_UTF8, ClonePayload::pose,
        ClonePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
