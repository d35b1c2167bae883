// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientLevel extends Level {
    public Entity getEntity(int a0) { return null; }
    public void playLocalSound(double a0, double a1, double a2, SoundEvent a3, SoundSource a4, float a5, float a6, boolean a7) { }
    public List<AbstractClientPlayer> players() { return null; }
}
