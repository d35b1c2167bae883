// Stand-in for Minecraft (not the real code): what a renderer took from a living entity for one frame.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float scale = 1.0F;
    public boolean isVisuallySwimming;
    public float swimAmount;
}
