// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.platform;

public class VideoMode {
    public int getHeight() { return 0; }
    public int getRefreshRate() { return 0; }
    public int getWidth() { return 0; }
}
