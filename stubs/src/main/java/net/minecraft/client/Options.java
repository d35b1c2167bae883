// Stand-in for Minecraft (not the real code): the client options and key bindings; save() writes options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyAdvancements = new KeyMapping("key.advancements", GLFW.GLFW_KEY_L, KeyMapping.Category.MISC);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, KeyMapping.Category.MISC);
    public final KeyMapping keyDebugProfiling = new KeyMapping("key.debug.profiling", GLFW.GLFW_KEY_L, KeyMapping.Category.DEBUG);
    public KeyMapping[] keyMappings;
    private final OptionInstance<Boolean> fullscreen = new OptionInstance<>("fullscreen", false);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>("enableVsync", true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("maxFps", 120);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("guiScale", 0);
    private final OptionInstance<Boolean> directionalAudio = new OptionInstance<>("directionalAudio", false);
    private final File optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(File gameDirectory) {
        // Nothing is read back from options.txt here; Minecraft's Options loads that file when it
        // is built, so saved values would come back on the next start.
        this.optionsFile = new File(gameDirectory, "options.txt");
        List<KeyMapping> keys = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint,
                keyInventory, keyAdvancements, keyTogglePerspective, keyDebugProfiling));
        keys.addAll(KeyBindingHelper.registered());
        keyMappings = keys.toArray(new KeyMapping[0]);
    }

    public OptionInstance<Boolean> directionalAudio() { return directionalAudio; }
    public OptionInstance<Boolean> enableVsync() { return enableVsync; }
    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }
    public OptionInstance<Boolean> fullscreen() { return fullscreen; }
    public OptionInstance<Integer> guiScale() { return guiScale; }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (OptionInstance<?> o : List.of(fullscreen, enableVsync, framerateLimit, guiScale, directionalAudio)) lines.add(o.key() + ":" + o.get());
        for (KeyMapping k : keyMappings) lines.add("key_" + k.getName() + ":" + k.getKey());
        try {
            Files.createDirectories(optionsFile.toPath().getParent());
            Files.write(optionsFile.toPath(), lines);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
