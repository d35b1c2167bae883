// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static EntityArgument players() { return new EntityArgument(); }

    /** Resolved when the command runs; no matching player online is an error. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        // Only bare @a, @p and @s are parsed in this stub, while Minecraft also takes @r,
        // bracketed filters and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            String s = reader.getRemaining();
            String target = s.length() > 1 ? s.substring(0, 2) : s;
            if (!target.equals("@a") && !target.equals("@p") && !target.equals("@s")) throw reader.error("Unknown selector type '" + target + "'");
            reader.setCursor(reader.getCursor() + 2);
            return new EntitySelector(target);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw reader.error("Invalid name or UUID");
        return new EntitySelector(name);
    }
}
