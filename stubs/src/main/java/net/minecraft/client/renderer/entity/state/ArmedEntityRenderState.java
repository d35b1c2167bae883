// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public ItemStackRenderState leftHandItemState;
    public ItemStackRenderState rightHandItemState;
}
