// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.level;

import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.Relative;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public GameType gameMode() { return null; }
    public PlayerAdvancements getAdvancements() { return null; }
    public ServerLevel level() { return null; }
    public NameAndId nameAndId() { return null; }
    public void sendSystemMessage(Component a0) { }
    public boolean setGameMode(GameType a0) { return false; }
    public boolean teleportTo(ServerLevel a0, double a1, double a2, double a3, Set<Relative> a4, float a5, float a6, boolean a7) { return false; }
}
