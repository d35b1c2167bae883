// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public PlayerInfo getPlayerInfo(String a0) { return null; }
}
