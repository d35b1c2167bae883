// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PayloadTypeRegistry<B extends FriendlyByteBuf> {
    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec);

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return Impl.CLIENTBOUND; }

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return Impl.SERVERBOUND; }

    final class Impl implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
        static final Impl CLIENTBOUND = new Impl("clientbound"), SERVERBOUND = new Impl("serverbound");
        private final String side;
        private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new ConcurrentHashMap<>();

        private Impl(String side) { this.side = side; }

        public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> register(
                CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Packet type " + type + " is already registered!");
            // Returns null in this stub, unlike Fabric API, which returns the registered type and
            // codec as a pair.
            return null;
        }

        boolean has(CustomPacketPayload.Type<?> type) { return codecs.containsKey(type); }

        /** Writes the payload through its codec into a real buffer and reads it back, as the wire does. */
        @SuppressWarnings("unchecked")
        <T extends CustomPacketPayload> T wire(T payload) {
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) codecs.get(payload.type());
            if (codec == null) throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered " + side);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            try {
                codec.encode(buf, payload);
                T copy = codec.decode(buf);
                if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left after " + payload.type().id());
                return copy;
            } finally {
                buf.release();
            }
        }

        public static <T extends CustomPacketPayload> T toClient(T payload) { return CLIENTBOUND.wire(payload); }

        public static <T extends CustomPacketPayload> T toServer(T payload) { return SERVERBOUND.wire(payload); }

        public static boolean serverbound(CustomPacketPayload.Type<?> type) { return SERVERBOUND.has(type); }
    }
}
