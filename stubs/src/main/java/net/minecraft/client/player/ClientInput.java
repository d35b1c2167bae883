// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses;
}
