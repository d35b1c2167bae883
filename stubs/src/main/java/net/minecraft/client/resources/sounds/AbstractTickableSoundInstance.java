// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    protected AbstractTickableSoundInstance() {}
    protected AbstractTickableSoundInstance(SoundEvent a0, SoundSource a1, RandomSource a2) {}
    protected final void stop() { }
}
