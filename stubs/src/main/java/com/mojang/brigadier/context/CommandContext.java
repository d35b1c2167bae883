// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.context;

public class CommandContext<S> {
    public S getSource() { return null; }
}
