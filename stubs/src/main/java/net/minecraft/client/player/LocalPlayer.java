// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.sounds.SoundEvent;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input;
    public void playSound(SoundEvent a0, float a1, float a2) { }
    public void setOldPosAndRot() { }
}
