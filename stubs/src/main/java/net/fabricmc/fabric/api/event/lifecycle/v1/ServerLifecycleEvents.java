// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvents {
    public static final Event<ServerLifecycleEvents.ServerStarted> SERVER_STARTED = Event.create(hs -> server -> hs.forEach(h -> h.onServerStarted(server)));

    public interface ServerStarted {
        void onServerStarted(MinecraftServer a0);
    }
}
