// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public boolean showCape;
    public boolean showHat;
    public boolean showJacket;
    public boolean showLeftPants;
    public boolean showLeftSleeve;
    public boolean showRightPants;
    public boolean showRightSleeve;
    public PlayerSkin skin;
}
