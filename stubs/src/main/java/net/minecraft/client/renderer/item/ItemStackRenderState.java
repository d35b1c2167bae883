// Stand-in for Minecraft (not the real code): an item as it would be drawn; the stand-in keeps only whether it is empty.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
    public void clear() { }
}
