package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Chunked photo transfer: chunk `index` of `total` for the stream of `owner`.
 */
public record PhotoPayload(String owner, int index, int total, byte[] data) implements CustomPacketPayload {
    public static final Type<PhotoPayload> TYPE = new Type<>(KenChameleon.id("photo"));
    /**
     * index and total are VAR_INT: a total of 128 takes two bytes, values up to 127 one.
     */
    public static final StreamCodec<ByteBuf, PhotoPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, PhotoPayload::owner,
        ByteBufCodecs.VAR_INT, PhotoPayload::index,
        ByteBufCodecs.VAR_INT, PhotoPayload::total,
        ByteBufCodecs.BYTE_ARRAY, PhotoPayload::data,
        PhotoPayload::new);

    /** Roher Chunk-Nutzanteil in Bytes pro Paket. */
    public static final int CHUNK = 28000;
    /**
     * 128 chunks of CHUNK = 28000 bytes hold 3,584,000 bytes. A 60000-byte photo needs total = 3.
     */
    public static final int MAX_CHUNKS = 128;       // upper bound for the chunk count
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
