// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance a0) { }
    public void stop(SoundInstance a0) { }
}
