// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.List;

public class Monitor {
    public List<VideoMode> videoModes() { return null; }
}
