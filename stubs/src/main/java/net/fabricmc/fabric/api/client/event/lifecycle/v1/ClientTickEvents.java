// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public class ClientTickEvents {
    public static final Event<ClientTickEvents.EndTick> END_CLIENT_TICK = Event.create(hs -> mc -> hs.forEach(h -> h.onEndTick(mc)));

    public interface EndTick {
        void onEndTick(Minecraft a0);
    }
}
