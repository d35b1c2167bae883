// Stand-in for Minecraft (not the real code): a named key binding; held state and click count come from the stand-in input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keysym, KeyMapping.Category category) { this(name, InputConstants.Type.KEYSYM, keysym, category); }

    public KeyMapping(String name, InputConstants.Type type, int value, KeyMapping.Category category) {
        this.name = name;
        this.key = this.defaultKey = type.getOrCreate(value);
        this.category = category;
        KeyMapping old = ALL.put(name, this);
        if (old != null) MAP.getOrDefault(old.key, new ArrayList<>()).remove(old);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public KeyMapping.Category getCategory() { return category; }
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(InputConstants.Key other) { return key.equals(other); }

    public boolean matches(KeyEvent event) { return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key(); }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public int compareTo(KeyMapping o) {
        int c = category.id().toString().compareTo(o.category.id().toString());
        return c != 0 ? c : name.compareTo(o.name);
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping m : ALL.values()) MAP.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.setDown(down);
    }

    public static void releaseAll() {
        // Clicks still waiting are kept here, unlike Minecraft's releaseAll, which also sets each
        // click count back to zero.
        for (KeyMapping m : ALL.values()) m.setDown(false);
    }

    /** Stand-in: follows the held keys of the stand-in input; a key that went down counts one click. */
    public static void setAll(long window) {
        for (Map.Entry<InputConstants.Key, List<KeyMapping>> e : MAP.entrySet()) {
            boolean down = e.getKey().isHeld(window);
            for (KeyMapping m : e.getValue()) {
                // Counting a click when a held key is first seen down happens only in this stub;
                // Minecraft's setAll just updates the held state, and only for keyboard keys.
                if (down && !m.isDown) m.clickCount++;
                m.setDown(down);
            }
        }
    }

    public record Category(Identifier id) {
        public static final KeyMapping.Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final KeyMapping.Category MISC = register(Identifier.withDefaultNamespace("misc"));
        public static final KeyMapping.Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));
        public static final KeyMapping.Category DEBUG = register(Identifier.withDefaultNamespace("debug"));

        public static KeyMapping.Category register(Identifier id) { return new KeyMapping.Category(id); }
    }
}
