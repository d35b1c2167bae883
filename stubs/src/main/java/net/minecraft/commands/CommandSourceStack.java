// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: a player, or the console when player is null. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;
    private final Vec3 position;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        // The console source sits at the origin in this stub, whereas Minecraft's server source
        // uses the overworld spawn point.
        this(server, player, permissions, player != null ? player.position() : Vec3.ZERO, false);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions, Vec3 position, boolean silent) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
        this.position = position;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }
    public PermissionSet permissions() { return permissions; }
    public Vec3 getPosition() { return position; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permissions, position, true); }

    /**
     * broadcastToAdmins is ignored in this stub; in Minecraft a true value also relays the message
     * to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) send(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) send(message);
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
