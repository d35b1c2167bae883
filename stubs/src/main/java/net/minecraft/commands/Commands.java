// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

/** The server's command dispatcher: the vanilla commands the mod runs (time set, weather), then the mods' commands. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("time").requires(Commands::isGamemaster)
                .then(literal("set").then(argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> {
                    int time = IntegerArgumentType.getInteger(c, "time");
                    c.getSource().getServer().overworld().setDayTime(time);
                    c.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
                    return time;
                }))));
        dispatcher.register(literal("weather").requires(Commands::isGamemaster)
                .then(literal("clear").executes(c -> weather(c.getSource(), "clear", false, false)))
                .then(literal("rain").executes(c -> weather(c.getSource(), "rain", true, false)))
                .then(literal("thunder").executes(c -> weather(c.getSource(), "rain & thunder", true, true))));
        // The build context is passed as null in this stub, where Fabric hands registration
        // callbacks a real one.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, CommandSelection.INTEGRATED);
    }

    private static boolean isGamemaster(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private static int weather(CommandSourceStack source, String name, boolean raining, boolean thundering) {
        int duration = 6000;
        source.getServer().overworld().setWeatherParameters(raining ? 0 : duration, raining ? duration : 0, raining, thundering);
        source.sendSuccess(() -> Component.literal("Set the weather to " + name), true);
        return duration;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command typed with or without its leading "/"; errors go to the source as a failure message. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    public enum CommandSelection {
        INTEGRATED
    }
}
