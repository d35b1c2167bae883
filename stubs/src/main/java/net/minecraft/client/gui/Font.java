// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.gui;

/** A plain measure: every character is 6 px wide; a formatting code (§ and its letter) is 0. */
public class Font {
    public int width(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\u00a7') i++;
            else n++;
        }
        return n * 6;
    }

    /** The longest start of s that is at most maxWidth wide. */
    public String plainSubstrByWidth(String s, int maxWidth) {
        int end = 0;
        while (end < s.length() && width(s.substring(0, end + 1)) <= maxWidth) end++;
        return s.substring(0, end);
    }
}
