/*
 * Makes entities glow in one of thirteen colors by putting each entity on a scoreboard team named
 * PREFIX plus a slot number. Each team is created on first use with its slot's color, and glowing
 * entities take their outline color from their team. clear removes every team that add could have
 * created.
 */
package ken.chameleon.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

public final class RevealGlow {
    private static final String PREFIX = "chameleon_glow_";
    private static final TeamColor[] COLORS = {
            TeamColor.AQUA, TeamColor.YELLOW, TeamColor.GREEN, TeamColor.LIGHT_PURPLE,
            TeamColor.GOLD, TeamColor.BLUE, TeamColor.DARK_AQUA, TeamColor.DARK_GREEN,
            TeamColor.DARK_PURPLE, TeamColor.WHITE, TeamColor.GRAY, TeamColor.DARK_BLUE,
            TeamColor.DARK_GRAY
    };

    private RevealGlow() {
    }

    public static int colorCount() {
        return COLORS.length;
    }

    public static void add(MinecraftServer server, int index, Entity entity) {
        Scoreboard scoreboard = server.getScoreboard();
        // floorMod wraps any index, negatives included, into the thirteen slots; for example, 13
        // gives slot 0 and -1 gives slot 12.
        int slot = Math.floorMod(index, COLORS.length);
        String name = PREFIX + slot;
        PlayerTeam team = scoreboard.getPlayerTeam(name);
        if (team == null) {
            team = scoreboard.addPlayerTeam(name);
            team.setColor(Optional.of(COLORS[slot]));
            team.setDisplayName(Component.literal(name));
        }
        scoreboard.addPlayerToTeam(entity.getScoreboardName(), team);
        entity.setGlowingTag(true);
    }

    public static void clear(MinecraftServer server) {
        Scoreboard scoreboard = server.getScoreboard();
        for (int i = 0; i < COLORS.length; i++) {
            PlayerTeam team = scoreboard.getPlayerTeam(PREFIX + i);
            if (team != null) {
                scoreboard.removePlayerTeam(team);
            }
        }
    }
}
