// Stand-in for Minecraft (not the real code): the keyboard; the stand-in device calls press as the window would.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Stand-in device: presses or releases a key (a GLFW key code). */
    public void press(int key, boolean down) {
        GLFW.setKey(key, down);
        keyPress(minecraft.getWindow().handle(), down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, new KeyEvent(key, 0, 0));
    }

    public void keyPress(long window, int action, KeyEvent event) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
        Screen screen = minecraft.gui.screen();
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        } else if (screen != null) {
            screen.keyPressed(event);
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
    }
}
