// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Avatar;
import com.mojang.authlib.GameProfile;

public abstract class Player extends Avatar {
    public GameProfile getGameProfile() { return null; }
    public Inventory getInventory() { return null; }
}
