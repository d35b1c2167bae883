// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> INVISIBILITY = Holder.direct(new MobEffect());
}
