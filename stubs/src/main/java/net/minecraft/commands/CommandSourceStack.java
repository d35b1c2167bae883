// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    public ServerPlayer getPlayer() { return null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { return null; }
    public MinecraftServer getServer() { return null; }
    public PermissionSet permissions() { return null; }
    public void sendFailure(Component a0) { }
    public void sendSuccess(Supplier<Component> a0, boolean a1) { }
    public CommandSourceStack withSuppressedOutput() { return null; }
}
