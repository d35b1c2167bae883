// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> GLOWING = null;
    public static final Holder<MobEffect> INVISIBILITY = null;
}
