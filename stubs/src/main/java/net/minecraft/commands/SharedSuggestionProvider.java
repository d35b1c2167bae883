// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> a0, SuggestionsBuilder a1) { return null; }
}
