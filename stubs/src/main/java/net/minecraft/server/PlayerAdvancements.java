// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Identifier, Set<String>> criteria = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    /** Grants a criterion; false when unknown or already granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        boolean added = criteria.computeIfAbsent(advancement.id(), k -> new HashSet<>()).add(criterion);
        // Sent only to this player and for any advancement here; Minecraft broadcasts it when the
        // advancement's display announces to chat.
        if (added && isDone(advancement)) player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                player.getScoreboardName() + " has made the advancement [" + advancement.id() + "]"));
        return added;
    }

    public boolean isDone(AdvancementHolder advancement) {
        return criteria.getOrDefault(advancement.id(), Set.of()).containsAll(advancement.criteria());
    }
}
