// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    protected MobEffectInstance() {}
    public MobEffectInstance(Holder<MobEffect> a0, int a1, int a2, boolean a3, boolean a4) {}
}
