// Stand-in for Minecraft (not the real code): a player in the server's tab list, as the client knows it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final ServerPlayer player;

    public PlayerInfo(ServerPlayer player) { this.player = player; }

    public GameType getGameMode() { return player.gameMode(); }
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(player.getUUID()); }
}
