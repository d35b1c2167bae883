// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.server.players.PlayerList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

public abstract class MinecraftServer {
    public CommandSourceStack createCommandSourceStack() { return null; }
    public ServerAdvancementManager getAdvancements() { return null; }
    public Commands getCommands() { return null; }
    public ServerLevel getLevel(ResourceKey<Level> a0) { return null; }
    public PlayerList getPlayerList() { return null; }
    public ServerScoreboard getScoreboard() { return null; }
    public Path getWorldPath(LevelResource a0) { return null; }
    public ServerLevel overworld() { return null; }
}
