// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new ConcurrentHashMap<>();

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return EVENTS.computeIfAbsent(tab, k -> Event.create(hs -> out -> hs.forEach(h -> h.modifyOutput(out))));
    }

    /** What the tab shows: the host fills it when the tab is opened. */
    public static FabricCreativeModeTabOutput buildContents(ResourceKey<CreativeModeTab> tab) {
        FabricCreativeModeTabOutput out = new FabricCreativeModeTabOutput();
        modifyOutputEvent(tab).invoker().modifyOutput(out);
        return out;
    }

    public interface ModifyOutput {
        void modifyOutput(FabricCreativeModeTabOutput output);
    }
}
