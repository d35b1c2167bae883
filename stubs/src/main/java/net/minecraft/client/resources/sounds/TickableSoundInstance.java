// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    void tick();
}
