// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.Optional;

public class Window {
    public int calculateScale(int a0, boolean a1) { return 0; }
    public void changeFullscreenVideoMode() { }
    public Monitor findBestMonitor() { return null; }
    public int getGuiScaledHeight() { return 0; }
    public int getGuiScaledWidth() { return 0; }
    public long handle() { return 0; }
    public boolean isFullscreen() { return false; }
    public void setPreferredFullscreenVideoMode(Optional<VideoMode> a0) { }
    public void toggleFullScreen() { }
}
