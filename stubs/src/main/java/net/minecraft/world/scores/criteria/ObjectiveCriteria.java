// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.scores.criteria;

import net.minecraft.client.renderer.rendertype.RenderType;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = null;

    public enum RenderType {
        INTEGER;
    }
}
