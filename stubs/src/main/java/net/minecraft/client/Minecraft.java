// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

import java.io.File;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.renderer.texture.TextureManager;
import com.mojang.blaze3d.platform.Window;

public class Minecraft {
    public Font font;
    public File gameDirectory;
    public GameRenderer gameRenderer;
    public Gui gui;
    public ClientLevel level;
    public MouseHandler mouseHandler;
    public Options options;
    public LocalPlayer player;
    public void execute(Runnable a0) { }
    public ClientPacketListener getConnection() { return null; }
    public DeltaTracker getDeltaTracker() { return null; }
    public static Minecraft getInstance() { return null; }
    public ModelManager getModelManager() { return null; }
    public ResourceManager getResourceManager() { return null; }
    public SoundManager getSoundManager() { return null; }
    public TextureManager getTextureManager() { return null; }
    public Window getWindow() { return null; }
    public void setScreenAndShow(Screen a0) { }
}
