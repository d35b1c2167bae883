/*
 * Sends a skin image for an entity given by numeric id: width and height as VarInts, then the
 * image bytes with their own length prefix.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Skin image (size + bytes) for an entity. */
public record SkinPayload(int entityId, int width, int height, byte[] data) implements CustomPacketPayload {
    public static final Type<SkinPayload> TYPE = new Type<>(KenChameleon.id("skin"));
    /**
     * Uses the same layout as DummySkinPayload, except that an int entity id replaces the name
     * string at the front.
     */
    public static final StreamCodec<ByteBuf, SkinPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, SkinPayload::entityId,
        ByteBufCodecs.VAR_INT, SkinPayload::width,
        ByteBufCodecs.VAR_INT, SkinPayload::height,
        ByteBufCodecs.BYTE_ARRAY, SkinPayload::data,
        SkinPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
