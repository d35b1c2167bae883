// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> JUMP_STRENGTH = null;
    public static final Holder<Attribute> SCALE = null;
}
