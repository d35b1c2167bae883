// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    public static SoundEvent createVariableRangeEvent(Identifier a0) { return null; }
}
