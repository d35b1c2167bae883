// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
