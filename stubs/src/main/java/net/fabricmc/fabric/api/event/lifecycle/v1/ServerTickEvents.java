// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerTickEvents {
    public static final Event<ServerTickEvents.EndTick> END_SERVER_TICK = Event.create(hs -> server -> hs.forEach(h -> h.onEndTick(server)));

    public interface EndTick {
        void onEndTick(MinecraftServer a0);
    }
}
