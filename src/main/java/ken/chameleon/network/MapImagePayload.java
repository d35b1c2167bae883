/*
 * Carries one slice of a map image: the map name, the slice index, the total slice count and that
 * slice's bytes. At CHUNK bytes per slice, a 70000-byte image takes three slices of 28000, 28000
 * and 14000 bytes.
 */
package ken.chameleon.network;

import io.netty.buffer.ByteBuf;

import ken.chameleon.KenChameleon;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Ein Map-Bild, in Scheiben übertragen: Scheibe `index` von `total` zur Map `map`.
 */
public record MapImagePayload(String map, int index, int total, byte[] data) implements CustomPacketPayload {
    public static final Type<MapImagePayload> TYPE = new Type<>(KenChameleon.id("map_image"));
    /**
     * index and total go as VarInts ahead of the length-prefixed byte array.
     */
    public static final StreamCodec<ByteBuf, MapImagePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MapImagePayload::map,
            ByteBufCodecs.VAR_INT,     MapImagePayload::index,
            ByteBufCodecs.VAR_INT,     MapImagePayload::total,
            ByteBufCodecs.BYTE_ARRAY,  MapImagePayload::data,
            MapImagePayload::new);

    /** Roher Chunk-Nutzanteil in Bytes pro Scheibe. */
    public static final int CHUNK = 28000;

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
