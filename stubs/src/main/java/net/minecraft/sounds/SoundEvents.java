// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = null;
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = null;
    public static final SoundEvent UI_TOAST_IN = null;
    public static final SoundEvent VILLAGER_NO = null;
}
