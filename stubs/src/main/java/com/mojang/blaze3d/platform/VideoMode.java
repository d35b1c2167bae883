// Stand-in for Minecraft (not the real code): one mode of the stand-in monitor.
package com.mojang.blaze3d.platform;

public final class VideoMode {
    private final int width, height, refreshRate;

    public VideoMode(int width, int height, int refreshRate) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    public int getHeight() { return height; }
    public int getRefreshRate() { return refreshRate; }
    public int getWidth() { return width; }
}
