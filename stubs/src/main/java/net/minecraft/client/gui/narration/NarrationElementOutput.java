// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType a0, Component a1);
}
