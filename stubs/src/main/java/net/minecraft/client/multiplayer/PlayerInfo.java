// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    public PlayerSkin getSkin() { return null; }
}
