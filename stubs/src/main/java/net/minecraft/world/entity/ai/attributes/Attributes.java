// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> JUMP_STRENGTH = Holder.direct(new Attribute(0.42));
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute(1.0));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute(0.1));
}
