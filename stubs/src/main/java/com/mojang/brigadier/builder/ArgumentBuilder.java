// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier.builder;

import java.util.function.Predicate;
import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public T executes(Command<S> a0) { return null; }
    public T requires(Predicate<S> a0) { return null; }
    public T then(ArgumentBuilder<S, ?> a0) { return null; }
}
