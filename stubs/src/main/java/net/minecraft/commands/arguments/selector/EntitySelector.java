// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player name or one of @a (all), @p (nearest to the source), @s (the source's player). */
public class EntitySelector {
    private final String target;

    public EntitySelector(String target) { this.target = target; }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        return switch (target) {
            case "@a" -> List.copyOf(all);
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).map(List::of).orElse(List.of());
            case "@s" -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            default -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(target);
                yield p == null ? List.of() : List.of(p);
            }
        };
    }
}
