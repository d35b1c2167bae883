// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    public static final SoundEvent UI_TOAST_IN = of("ui.toast.in");
    public static final SoundEvent VILLAGER_NO = of("entity.villager.no");

    /**
     * Unlike Minecraft, which registers each sound event, this stub registers none.
     */
    private static SoundEvent of(String name) { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name)); }
}
