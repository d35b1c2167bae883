// Stand-in for Minecraft (not the real code): the sound listener; keeps where it hears from, plays nothing.
package com.mojang.blaze3d.audio;

public class Listener {
    private ListenerTransform transform = ListenerTransform.INITIAL;

    public void setTransform(ListenerTransform transform) { this.transform = transform; }

    public ListenerTransform getTransform() { return transform; }
}
