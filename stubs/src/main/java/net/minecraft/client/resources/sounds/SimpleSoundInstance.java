// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public static SimpleSoundInstance forUI(SoundEvent a0, float a1, float a2) { return null; }
}
