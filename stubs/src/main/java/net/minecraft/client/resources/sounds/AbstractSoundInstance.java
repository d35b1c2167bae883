// Stand-in for Minecraft (not the real code): a sound with its volume, pitch and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    public SoundEvent getSound() { return sound; }
    public SoundSource getSource() { return source; }
    public boolean isLooping() { return looping; }
    public boolean isRelative() { return relative; }
    public int getDelay() { return delay; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
