// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** What parse found: the context so far, the first error (null if the command can run) and where completion starts. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandSyntaxException error;
    private final CommandNode<S> parent;
    private final int start;

    public ParseResults(CommandContext<S> context, CommandSyntaxException error, CommandNode<S> parent, int start) {
        this.context = context;
        this.error = error;
        this.parent = parent;
        this.start = start;
    }

    public CommandContext<S> getContext() { return context; }
    public CommandSyntaxException getError() { return error; }
    /** The node whose children complete the last word, and where that word starts. */
    public CommandNode<S> getParent() { return parent; }
    public int getStart() { return start; }
}
