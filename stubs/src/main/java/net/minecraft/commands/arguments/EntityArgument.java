// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands.arguments;

import java.util.Collection;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> a0, String a1) throws CommandSyntaxException { return null; }
    public static EntityArgument players() { return null; }
}
