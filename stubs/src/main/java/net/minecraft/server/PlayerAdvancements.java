// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    public boolean award(AdvancementHolder a0, String a1) { return false; }
}
