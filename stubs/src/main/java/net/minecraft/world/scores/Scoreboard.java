// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Teams and objectives (scores are sent to the clients by the mod itself). */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new ConcurrentHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new ConcurrentHashMap<>();
    private final Map<String, Objective> objectives = new ConcurrentHashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        for (String p : team.getPlayers()) teamsByPlayer.remove(p);
        team.getPlayers().clear();
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(player);
        if (old != null) removePlayerFromTeam(player, old);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType,
            boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        // Only the name is kept; the criteria, display name, render type, auto-update flag and
        // number format are dropped, whereas Minecraft's Objective holds all of them.
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    /**
     * Only forgets the name; Minecraft also clears the objective's scores and display slots.
     */
    public void removeObjective(Objective objective) { objectives.remove(objective.getName()); }
}
