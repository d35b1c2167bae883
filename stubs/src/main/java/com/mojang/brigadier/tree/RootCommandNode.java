// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.tree;

import java.util.Map;
import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super("", null, s -> true); }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) { }
}
