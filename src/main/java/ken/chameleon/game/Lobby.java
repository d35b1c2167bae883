/*
 * Puts players on the hider or seeker side of the lobby by adding them to one of two scoreboard
 * teams, and reads membership from the team name alone, so a player in any other team counts as
 * outside the lobby. set and toggleMode both go through apply, which first removes the player from
 * both lobby teams, then joins the chosen team (creating it if needed) and sets base scale and
 * jump strength for that side. The last side used is kept per UUID in an in-memory map, so a
 * player who returns gets the same side again while the server keeps running.
 */
package ken.chameleon.game;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import ken.chameleon.ChameleonSounds;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Lobby-Modus: Zugehörigkeit über zwei Scoreboard-Teams (Versteckte / Sucher),
 * dazu Skalierung und Sprungstärke je Seite.
 */
public final class Lobby {

    public static final String TEAM_VERSTECKER = "chameleon_lobby_v";
    public static final String TEAM_SUCHER = "chameleon_lobby_s";

    /**
     * Hiders use Verstecker.SCALE and a jump of 0.44; seekers use 0.42, the same value
     * resetAttributes restores.
     */
    private static final double SCALE_VERSTECKER = Verstecker.SCALE;
    private static final double JUMP_VERSTECKER = 0.44;
    private static final double JUMP_SUCHER = 0.42;

    /** Welche Seite ein Spieler beim Lobby-Betreten bekommt (zufällig beim ersten Mal). */
    private static final Map<UUID, Boolean> LAST_SUCHER = new HashMap<>();
    /**
     * Used only to pick a player's first side.
     */
    private static final Random RANDOM = new Random();

    private Lobby() {
    }

    /** Name des Teams der Entity; null ohne Team oder bei Spielern ohne Profil. */
    private static String teamName(Entity entity) {
        // A player without a profile counts as having no team, and getTeam is not called for it.
        if (entity instanceof Player player && player.getGameProfile() == null) {
            return null;
        }
        Team team = entity.getTeam();
        return team == null ? null : team.getName();
    }

    /**
     * True for either side; false for no team or any other team.
     */
    public static boolean is(Entity entity) {
        String team = teamName(entity);
        return TEAM_VERSTECKER.equals(team) || TEAM_SUCHER.equals(team);
    }

    /** true = Sucher-Modus, false = Versteckten-Modus. */
    public static boolean isSucherMode(Entity entity) {
        return TEAM_SUCHER.equals(teamName(entity));
    }

    /** Lobby an/aus. Eintritt: beim ersten Mal zufällige Seite, danach die zuletzt genutzte. */
    public static void set(ServerPlayer player, boolean enabled) {
        // Disabling a player who is not in the lobby does nothing, not even clearing clones or
        // smoke; enabling a player already in the lobby applies the side again and clears the
        // inventory again.
        if (enabled || is(player)) {
            if (enabled) {
                // computeIfAbsent draws a random side only on first entry; later entries reuse the
                // stored side.
                boolean sucher = LAST_SUCHER.computeIfAbsent(player.getUUID(),
                        id -> RANDOM.nextBoolean());
                apply(player, sucher);
                // Inventar leeren, Adventure erzwingen.
                player.getInventory().clearContent();
                Roles.enforceAdventure(player);
            } else {
                leaveTeams(player);
                resetAttributes(player);
            }
            // Runs on both entry and exit.
            Clones.clear(player);
            smoke(player);
        }
    }

    /** Innerhalb der Lobby Seite wechseln. */
    public static void toggleMode(ServerPlayer player) {
        // Does nothing for players outside the lobby, so their stored side is left unchanged.
        if (!is(player)) {
            return;
        }
        Clones.clear(player);
        // Flips the current side and stores it, so a later set re-enters on this side.
        boolean sucher = !isSucherMode(player);
        LAST_SUCHER.put(player.getUUID(), sucher);
        apply(player, sucher);
        smoke(player);
    }

    /** Setzt den Spieler ins Team der Seite und passt Skalierung und Sprungstärke an. */
    private static void apply(ServerPlayer player, boolean sucher) {
        // Leaving both teams first means the player ends up in exactly one of the two lobby teams.
        leaveTeams(player);
        Scoreboard board = player.level().getScoreboard();
        String name = sucher ? TEAM_SUCHER : TEAM_VERSTECKER;
        PlayerTeam team = board.getPlayerTeam(name);
        // The team is created the first time a player is put on that side.
        if (team == null) {
            team = board.addPlayerTeam(name);
        }
        board.addPlayerToTeam(player.getScoreboardName(), team);
        // Seekers get Verstecker.DEFAULT_SCALE, the same scale that leaving restores; hiders get
        // the hider scale.
        setAttr(player, Attributes.SCALE,
                sucher ? Verstecker.DEFAULT_SCALE : SCALE_VERSTECKER);
        setAttr(player, Attributes.JUMP_STRENGTH,
                sucher ? JUMP_SUCHER : JUMP_VERSTECKER);
    }

    /** Verlässt beide Lobby-Teams. */
    private static void leaveTeams(ServerPlayer player) {
        Scoreboard board = player.level().getScoreboard();
        String who = player.getScoreboardName();
        for (String name : new String[] {TEAM_VERSTECKER, TEAM_SUCHER}) {
            PlayerTeam team = board.getPlayerTeam(name);
            // A player is removed only from a lobby team it actually belongs to.
            if (team != null && team.getPlayers().contains(who)) {
                board.removePlayerFromTeam(who, team);
            }
        }
    }

    /**
     * Restores the same scale and jump values a seeker has.
     */
    private static void resetAttributes(ServerPlayer player) {
        setAttr(player, Attributes.SCALE, Verstecker.DEFAULT_SCALE);
        setAttr(player, Attributes.JUMP_STRENGTH, 0.42);
    }

    private static void setAttr(LivingEntity entity, Holder<Attribute> attr, double value) {
        AttributeInstance instance = entity.getAttribute(attr);
        // Entities without this attribute are skipped without error.
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /** Leichte Rauch-Wolke mit Eimer-Klang. */
    public static void puff(ServerPlayer player) {
        // Only runs on a server level; on any other level it does nothing.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Six particles with a small spread, 0.35 above the feet; a null player in playSound lets
        // every nearby player hear it, including this one.
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                player.getX(), player.getY() + 0.35, player.getZ(),
                6, 0.12, 0.18, 0.12, 0.005);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ChameleonSounds.BUCKET, SoundSource.PLAYERS,
                0.7f, 1.15f);
    }

    /** Dichte Rauchwolke. */
    public static void smoke(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Forty particles with a wider spread, 0.9 above the feet, and no sound, unlike puff.
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                player.getX(), player.getY() + 0.9, player.getZ(),
                40, 0.35, 0.6, 0.35, 0.015);
    }
}
