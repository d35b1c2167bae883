// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public boolean isVisuallySwimming;
    public float swimAmount;
}
