/*
 * Ships a skin image for a dummy keyed by name rather than by entity id, carrying width, height
 * and the raw image bytes.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Skin image (size + bytes) for a dummy identified by name. */
public record DummySkinPayload(String name, int width, int height, byte[] data) implements CustomPacketPayload {
    public static final Type<DummySkinPayload> TYPE = new Type<>(KenChameleon.id("dummy_skin"));
    /**
     * The wire order is name, width, height, data, and the byte array goes last with its own
     * VarInt length prefix, so width and height travel separately from the array length.
     */
    public static final StreamCodec<ByteBuf, DummySkinPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, DummySkinPayload::name,
        ByteBufCodecs.VAR_INT, DummySkinPayload::width,
        ByteBufCodecs.VAR_INT, DummySkinPayload::height,
        ByteBufCodecs.BYTE_ARRAY, DummySkinPayload::data,
        DummySkinPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
