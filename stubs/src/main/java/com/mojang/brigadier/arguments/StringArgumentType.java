// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    /** The rest of the input, spaces included (may be empty). */
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw reader.error("Expected word");
        return word;
    }
}
