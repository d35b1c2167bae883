package ken.chameleon.game;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

public final class Roles {
    private Roles() {
    }

    /**
     * Checks Verstecker through isRenderedAsVerstecker instead of is, and checks DeathMode only
     * for server players.
     */
    public static boolean any(LivingEntity entity) {
        return Verstecker.isRenderedAsVerstecker(entity)
                || Sucher.is(entity)
                || Lobby.is(entity)
                || (entity instanceof ServerPlayer sp && DeathMode.is(sp));
    }

    /**
     * Sets the mode only when it differs from adventure.
     */
    public static void enforceAdventure(ServerPlayer player) {
        if (player.gameMode() != GameType.ADVENTURE) {
            player.setGameMode(GameType.ADVENTURE);
        }
    }

    /**
     * A player in any role who is not in adventure mode loses every role at once, tutorial
     * included, and gets a chat notice. Players without a role are left alone.
     */
    public static void tickGamemodeGuard(MinecraftServer server) {
        for (ServerPlayer p : PlayerLookup.all(server)) {
            if (p.gameMode() != GameType.ADVENTURE && any(p)) {
                Tutorial.set(p, false);
                DeathMode.set(p, false);
                Verstecker.set(p, false);
                Sucher.set(p, false);
                Lobby.set(p, false);
                p.sendSystemMessage(Component.literal(
                        "§7[Chameleon] Rolle verlassen (Gamemode gewechselt)."));
            }
        }
    }
}
