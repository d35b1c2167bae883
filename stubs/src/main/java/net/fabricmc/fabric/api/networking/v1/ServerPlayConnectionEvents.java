// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayConnectionEvents {
    public static final Event<ServerPlayConnectionEvents.Disconnect> DISCONNECT = Event.create(hs -> (handler, server) -> hs.forEach(h -> h.onPlayDisconnect(handler, server)));
    public static final Event<ServerPlayConnectionEvents.Join> JOIN = Event.create(hs -> (handler, sender, server) -> hs.forEach(h -> h.onPlayReady(handler, sender, server)));

    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl a0, MinecraftServer a1);
    }

    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl a0, PacketSender a1, MinecraftServer a2);
    }
}
