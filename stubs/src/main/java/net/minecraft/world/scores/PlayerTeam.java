// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = ConcurrentHashMap.newKeySet();
    private Optional<TeamColor> color = Optional.empty();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Collection<String> getPlayers() { return players; }
    public Optional<TeamColor> getColor() { return color; }
    public void setColor(Optional<TeamColor> color) { this.color = color; }
    /**
     * Ignores the name, while Minecraft's PlayerTeam stores it as the team's display name.
     */
    public void setDisplayName(Component name) { }
}
