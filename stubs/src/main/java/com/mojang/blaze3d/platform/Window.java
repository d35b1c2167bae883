// Stand-in for Minecraft (not the real code): the game window, a fixed 1920x1080 with GUI scale 3; nothing is shown.
package com.mojang.blaze3d.platform;

import java.util.Optional;

public final class Window {
    private final Monitor monitor = new Monitor();
    private final int width = 1920, height = 1080;
    private int guiScale = 3;
    private boolean fullscreen;
    private Optional<VideoMode> preferredMode = Optional.empty();

    public long handle() { return 1L; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** The largest scale up to {@code wanted} (0 = any) at which the GUI still gets 320x240 scaled pixels. */
    public int calculateScale(int wanted, boolean forceUnicode) {
        int scale = 1;
        while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }

    public Monitor findBestMonitor() { return monitor; }
    public boolean isFullscreen() { return fullscreen; }
    public void toggleFullScreen() { fullscreen = !fullscreen; }
    public void setPreferredFullscreenVideoMode(Optional<VideoMode> mode) { preferredMode = mode; }
    public Optional<VideoMode> getPreferredFullscreenVideoMode() { return preferredMode; }
    public void changeFullscreenVideoMode() { }
}
