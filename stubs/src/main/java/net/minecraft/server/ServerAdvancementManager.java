// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    public AdvancementHolder get(Identifier a0) { return null; }
}
