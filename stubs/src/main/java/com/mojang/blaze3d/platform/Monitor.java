// Stand-in for Minecraft (not the real code): the one monitor of the stand-in window.
package com.mojang.blaze3d.platform;

import java.util.List;

public final class Monitor {
    private final List<VideoMode> modes = List.of(new VideoMode(1920, 1080, 60), new VideoMode(1920, 1080, 144), new VideoMode(1280, 720, 60));

    public List<VideoMode> videoModes() { return modes; }
}
