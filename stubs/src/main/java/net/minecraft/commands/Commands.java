// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class Commands {
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String a0, ArgumentType<T> a1) { return null; }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String a0) { return null; }
    public void performPrefixedCommand(CommandSourceStack a0, String a1) { }

    public enum CommandSelection {
        ;
    }
}
