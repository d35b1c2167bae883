// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
