// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Walks the tree word by word; a literal matching the word wins, else the usable argument nodes are tried in order. */
    public ParseResults<S> parse(String input, S source) {
        StringReader r = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root, parent = root;
        int start = 0;
        CommandSyntaxException error = null;
        while (node == root || r.canRead()) {
            if (node != root) r.skip();
            int at = r.getCursor();
            parent = node;
            start = at;
            CommandNode<S> next = null;
            for (CommandNode<S> child : relevant(node, r, source)) {
                try {
                    // The first child that parses and ends at a space or the input's end wins;
                    // real brigadier tries each relevant child and ranks the results.
                    child.parse(r, args);
                    if (r.canRead() && r.peek() != ' ') throw r.error("Expected whitespace to end one argument, but found trailing data");
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                    args.remove(child.getName());
                    r.setCursor(at);
                }
            }
            if (next == null) {
                if (error == null) error = r.error("Unknown or incomplete command");
                break;
            }
            node = next;
            error = null;
        }
        if (error == null && node.getCommand() == null) error = r.error("Unknown or incomplete command");
        return new ParseResults<>(new CommandContext<>(source, input, args, node.getCommand()), error, parent, start);
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader r, S source) {
        String word = r.getRemaining();
        int space = word.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? word : word.substring(0, space));
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof ArgumentCommandNode && child.canUse(source)) out.add(child);
        return out;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        // Runs only the final node's command; real brigadier also follows redirects and forks.
        return parse.getContext().getCommand().run(parse.getContext());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    /** Completions for the last word: matching usable literals, then what the arguments' suggestion providers answer. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> ctx = parse.getContext();
        SuggestionsBuilder b = new SuggestionsBuilder(ctx.getInput(), parse.getStart());
        String typed = b.getRemaining().toLowerCase(Locale.ROOT);
        for (CommandNode<S> child : parse.getParent().getChildren()) {
            if (!child.canUse(ctx.getSource())) continue;
            if (child instanceof LiteralCommandNode) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(typed)) b.suggest(child.getName());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    // Each provider is waited on with join here, where real brigadier combines the
                    // futures without blocking.
                    arg.getCustomSuggestions().getSuggestions(ctx, new SuggestionsBuilder(ctx.getInput(), parse.getStart()))
                            .join().getList().forEach(b::suggest);
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return b.buildFuture();
    }
}
