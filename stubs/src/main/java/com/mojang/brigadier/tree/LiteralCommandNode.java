// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) { super(literal, command, requirement); }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String s = reader.getString();
        int end = reader.getCursor() + getName().length();
        if (!s.startsWith(getName(), reader.getCursor()) || end < s.length() && s.charAt(end) != ' ') throw reader.error("Expected literal " + getName());
        reader.setCursor(end);
    }
}
