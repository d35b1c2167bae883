// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /** True while connected and the server takes this payload type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && PayloadTypeRegistry.Impl.serverbound(type)
                && ServerPlayNetworking.hasReceiver(type);
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        var listener = Minecraft.getInstance().getConnection();
        if (listener == null) throw new IllegalStateException("Cannot send packets when not in game!");
        listener.getConnection().toServer.add(new ServerboundCustomPayloadPacket(PayloadTypeRegistry.Impl.toServer(payload)));
    }

    /** Stand-in: the client handles a payload that arrived from the server (on the client thread). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, Minecraft client) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, () -> client);
    }

    /**
     * Fabric's Context also offers player() and responseSender(); this stub gives only the client.
     */
    public interface Context {
        Minecraft client();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
