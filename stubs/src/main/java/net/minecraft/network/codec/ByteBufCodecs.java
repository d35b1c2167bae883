// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = of(ByteBuf::readBoolean, ByteBuf::writeBoolean);
    StreamCodec<ByteBuf, Integer> INT = of(ByteBuf::readInt, ByteBuf::writeInt);
    StreamCodec<ByteBuf, Double> DOUBLE = of(ByteBuf::readDouble, ByteBuf::writeDouble);
    StreamCodec<ByteBuf, Float> FLOAT = of(ByteBuf::readFloat, ByteBuf::writeFloat);
    StreamCodec<ByteBuf, Integer> VAR_INT = of(ByteBufCodecs::readVarInt, ByteBufCodecs::writeVarInt);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = of(buf -> {
        byte[] bytes = new byte[readVarInt(buf)];
        buf.readBytes(bytes);
        return bytes;
    }, (buf, bytes) -> {
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    });
    /**
     * This stub checks no length, whereas Minecraft's string codec rejects strings over 32767
     * characters.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = BYTE_ARRAY.map(b -> new String(b, StandardCharsets.UTF_8),
            s -> s.getBytes(StandardCharsets.UTF_8));

    private static <V> StreamCodec<ByteBuf, V> of(Function<ByteBuf, V> read, BiConsumer<ByteBuf, V> write) {
        return new StreamCodec<>() {
            public V decode(ByteBuf buf) { return read.apply(buf); }
            public void encode(ByteBuf buf, V value) { write.accept(buf, value); }
        };
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return element -> new StreamCodec<>() {
            public List<V> decode(B buf) {
                int n = readVarInt(buf);
                // This stub throws IllegalStateException, where Minecraft throws netty's
                // DecoderException, or EncoderException when encoding, with this message.
                if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
                List<V> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(element.decode(buf));
                return list;
            }
            public void encode(B buf, List<V> list) {
                if (list.size() > max) throw new IllegalStateException(list.size() + " elements exceeded max size of: " + max);
                writeVarInt(buf, list.size());
                for (V v : list) element.encode(buf, v);
            }
        };
    }
}
