// Stand-in for Minecraft (not the real code): the camera as the frame's renderers see it.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
