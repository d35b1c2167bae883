// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraft.client.renderer.rendertype.RenderType;

public class Scoreboard {
    public Objective addObjective(String a0, ObjectiveCriteria a1, Component a2, ObjectiveCriteria.RenderType a3, boolean a4, NumberFormat a5) { return null; }
    public PlayerTeam addPlayerTeam(String a0) { return null; }
    public boolean addPlayerToTeam(String a0, PlayerTeam a1) { return false; }
    public Objective getObjective(String a0) { return null; }
    public PlayerTeam getPlayerTeam(String a0) { return null; }
    public void removeObjective(Objective a0) { }
    public void removePlayerFromTeam(String a0, PlayerTeam a1) { }
    public void removePlayerTeam(PlayerTeam a0) { }
}
