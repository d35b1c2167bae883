// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public class NativeImage implements AutoCloseable {
    protected NativeImage() {}
    public NativeImage(int a0, int a1, boolean a2) {}
    public void close() { }
    public void fillRect(int a0, int a1, int a2, int a3, int a4) { }
    public int getHeight() { return 0; }
    public int getPixel(int a0, int a1) { return 0; }
    public int getWidth() { return 0; }
    public static NativeImage read(InputStream a0) throws IOException { return null; }
    public void setPixel(int a0, int a1, int a2) { }
    public void writeToFile(Path a0) throws IOException { }
}
