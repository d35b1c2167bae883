// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.players;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public abstract class PlayerList {
    public ServerPlayer getPlayer(UUID a0) { return null; }
    public ServerPlayer getPlayerByName(String a0) { return null; }
    public boolean isOp(NameAndId a0) { return false; }
}
