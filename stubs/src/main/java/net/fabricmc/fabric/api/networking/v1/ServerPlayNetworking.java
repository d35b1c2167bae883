// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerPlayNetworking {
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> a0, ServerPlayNetworking.PlayPayloadHandler<T> a1) { return false; }
    public static void send(ServerPlayer a0, CustomPacketPayload a1) { }

    public interface Context {
    ServerPlayer player();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
    void receive(T a0, ServerPlayNetworking.Context a1);
    }
}
