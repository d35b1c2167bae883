/*
 * Holds the seeker role only as membership in the scoreboard team named TEAM, so the role lives in
 * the scoreboard and any entity on that team counts as a seeker. set creates the team when it is
 * first needed. Joining the team also empties the inventory and enforces adventure mode through
 * Roles.
 */
package ken.chameleon.game;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Die Sucher-Rolle. Der Zustand liegt im Scoreboard-Team und nicht in einer
 * Variablen.
 */
public final class Sucher {
    public static final String TEAM = "chameleon_sucher";

    private Sucher() {}

    public static boolean is(Entity entity) {
        // A player without a game profile is never a seeker, even if listed on the team.
        if (entity instanceof Player player && player.getGameProfile() == null) {
            // ohne Profil kein Sucher
            return false;
        }
        Team team = entity.getTeam();
        return team != null && TEAM.equals(team.getName());
    }

    public static void set(ServerPlayer player, boolean sucher) {
        Scoreboard scoreboard = player.level().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM);
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM);
        }

        String name = player.getScoreboardName();
        if (sucher) {
            scoreboard.addPlayerToTeam(name, team);
            player.getInventory().clearContent();
            Roles.enforceAdventure(player);
        } else if (team.getPlayers().contains(name)) {
            scoreboard.removePlayerFromTeam(name, team);
        }
    }
}
