// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;

public class CreativeModeTabEvents {
    public static Event<CreativeModeTabEvents.ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> a0) { return null; }

    public interface ModifyOutput {
    void modifyOutput(FabricCreativeModeTabOutput a0);
    }
}
