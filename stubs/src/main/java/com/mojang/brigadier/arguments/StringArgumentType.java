// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public static String getString(CommandContext<?> a0, String a1) { return null; }
    public static StringArgumentType greedyString() { return null; }
    public static StringArgumentType word() { return null; }
}
