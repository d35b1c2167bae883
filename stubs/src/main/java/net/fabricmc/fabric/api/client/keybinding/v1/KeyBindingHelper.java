// Stand-in for Fabric API (not the real code): adds mod key bindings to the client's options.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyBindingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public static KeyMapping registerKeyBinding(KeyMapping key) {
        for (KeyMapping k : REGISTERED) {
            if (k.getName().equals(key.getName())) throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + key.getName() + "!");
        }
        REGISTERED.add(key);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.options != null) {
            KeyMapping[] all = Arrays.copyOf(mc.options.keyMappings, mc.options.keyMappings.length + 1);
            all[all.length - 1] = key;
            mc.options.keyMappings = all;
        }
        return key;
    }

    /** Stand-in: the mod keys registered so far, for the options created after them. */
    public static List<KeyMapping> registered() { return List.copyOf(REGISTERED); }
}
