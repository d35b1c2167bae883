// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The controls list: one entry with a change button per key mapping. */
public class KeyBindsList {
    private final List<KeyEntry> children = new ArrayList<>();

    public KeyBindsList(Options options) {
        for (KeyMapping key : options.keyMappings) children.add(new KeyEntry(key));
    }

    public List<KeyEntry> children() { return children; }

    public static class KeyEntry {
        private final KeyMapping key;
        private final Button changeButton;

        KeyEntry(KeyMapping key) {
            this.key = key;
            this.changeButton = new Button(0, 0, 75, 20, Component.empty());
        }

        public List<Button> children() { return List.of(changeButton); }
    }
}
