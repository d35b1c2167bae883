// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import net.minecraft.world.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerLookup {
    public static Collection<ServerPlayer> all(MinecraftServer a0) { return null; }
    public static Collection<ServerPlayer> tracking(Entity a0) { return null; }
}
