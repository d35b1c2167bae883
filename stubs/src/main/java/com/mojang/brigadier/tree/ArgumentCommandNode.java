// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> customSuggestions) {
        super(name, command, requirement);
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // Only the parsed value is stored, by name. Brigadier instead records a ParsedArgument
        // with the matched text range in the context builder.
        arguments.put(getName(), type.parse(reader));
    }
}
