// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public class PlayerSkin {
    public ClientAsset.Texture body() { return null; }
    public PlayerModelType model() { return null; }
}
