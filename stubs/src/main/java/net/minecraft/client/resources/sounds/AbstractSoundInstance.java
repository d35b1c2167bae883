// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources.sounds;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected int delay;
    protected boolean looping;
    protected float pitch;
    protected boolean relative;
    protected float volume;
}
