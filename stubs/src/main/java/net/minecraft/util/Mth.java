// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.util;

public class Mth {
    public static double clamp(double a0, double a1, double a2) { return 0d; }
    public static float clamp(float a0, float a1, float a2) { return 0f; }
    public static float cos(float a0) { return 0f; }
    public static int hsvToRgb(float a0, float a1, float a2) { return 0; }
    public static double lerp(double a0, double a1, double a2) { return 0d; }
    public static float lerp(float a0, float a1, float a2) { return 0f; }
    public static float rotLerp(float a0, float a1, float a2) { return 0f; }
    public static float sin(float a0) { return 0f; }
    public static float wrapDegrees(float a0) { return 0f; }
}
