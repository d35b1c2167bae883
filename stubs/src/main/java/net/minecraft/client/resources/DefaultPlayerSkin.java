// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.world.entity.player.PlayerSkin;

public class DefaultPlayerSkin {
    public static PlayerSkin get(UUID a0) { return null; }
}
