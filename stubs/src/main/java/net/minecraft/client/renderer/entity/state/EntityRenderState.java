// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public int lightCoords;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    public int outlineColor;
    public Component scoreText;
    public EntityRenderState() {}
}
