// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public class ClientPlayConnectionEvents {
    public static final Event<ClientPlayConnectionEvents.Disconnect> DISCONNECT = Event.create(hs -> (handler, mc) -> hs.forEach(h -> h.onPlayDisconnect(handler, mc)));

    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener a0, Minecraft a1);
    }
}
