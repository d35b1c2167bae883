// Stand-in for Minecraft (not the real code): the camera as the frame's renderers see it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
