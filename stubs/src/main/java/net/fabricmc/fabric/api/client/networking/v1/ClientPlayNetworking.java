// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.client.Minecraft;

public class ClientPlayNetworking {
    public static boolean canSend(CustomPacketPayload.Type<?> a0) { return false; }
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> a0, ClientPlayNetworking.PlayPayloadHandler<T> a1) { return false; }
    public static void send(CustomPacketPayload a0) { }

    public interface Context {
    Minecraft client();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
    void receive(T a0, ClientPlayNetworking.Context a1);
    }
}
