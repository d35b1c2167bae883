// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

public class Options {
    public KeyMapping keyAdvancements;
    public KeyMapping keyDebugProfiling;
    public KeyMapping keyDown;
    public KeyMapping keyInventory;
    public KeyMapping keyJump;
    public KeyMapping keyLeft;
    public KeyMapping[] keyMappings;
    public KeyMapping keyRight;
    public KeyMapping keyShift;
    public KeyMapping keySprint;
    public KeyMapping keyTogglePerspective;
    public KeyMapping keyUp;
    public OptionInstance<Boolean> directionalAudio() { return null; }
    public OptionInstance<Boolean> enableVsync() { return null; }
    public OptionInstance<Integer> framerateLimit() { return null; }
    public OptionInstance<Boolean> fullscreen() { return null; }
    public CameraType getCameraType() { return null; }
    public OptionInstance<Integer> guiScale() { return null; }
    public void save() { }
    public void setCameraType(CameraType a0) { }
}
