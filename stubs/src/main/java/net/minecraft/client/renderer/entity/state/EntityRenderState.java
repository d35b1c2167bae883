// Stand-in for Minecraft (not the real code): what a renderer took from an entity for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public double x, y, z;
    public float shadowRadius;
    public int lightCoords;
    public int outlineColor;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    public Component scoreText;

    public EntityRenderState() {}
}
