// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Optional;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    public String getName() { return null; }
    public Collection<String> getPlayers() { return null; }
    public void setColor(Optional<TeamColor> a0) { }
    public void setDisplayName(Component a0) { }
}
