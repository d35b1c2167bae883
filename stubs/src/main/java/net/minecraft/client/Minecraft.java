// Stand-in for Minecraft (not the real code): the one client; connect, tick (input, player, level, END_CLIENT_TICK) and a frame that draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine = new ParticleEngine();
    public ClientLevel level;
    public LocalPlayer player;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    /**
     * The partial tick is always 1 here, so every frame sits at the end of a tick; in Minecraft it
     * is the frame's fraction of the way between two ticks.
     */
    private final DeltaTracker deltaTracker = runsNormally -> 1.0F;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;

    /** Stand-in: creates the client for a game directory; it becomes {@link #getInstance()}. */
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return ResourceManager.CLASSPATH; }
    public SoundManager getSoundManager() { return soundManager; }
    public ModelManager getModelManager() { return modelManager; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public ClientPacketListener getConnection() { return connection; }

    /** Runs the task at the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
        if (screen != null) {
            KeyMapping.releaseAll();
            mouseHandler.releaseMouse();
        } else if (level != null) {
            mouseHandler.grabMouse();
        }
    }

    /** Stand-in: the client's own player joins the integrated server (same entity id, UUID and name as {@code self}). */
    public void connect(MinecraftServer server, ServerPlayer self) {
        connection = new ClientPacketListener(this, server, self);
        level = new ClientLevel(self.level());
        player = new LocalPlayer(this, level, connection, self);
        level.addEntity(player);
        setScreenAndShow(null);
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        gui.setScreen(null);
        mouseHandler.releaseMouse();
        particleEngine.clear();
        soundManager.stopAll();
        connection = null;
        player = null;
        level = null;
    }

    /** One client tick, then one frame. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        if (connection != null) connection.tick();
        long handle = window.handle();
        if (gui.screen() == null) {
            KeyMapping.setAll(handle);
            handleKeybinds();
        } else {
            KeyMapping.releaseAll();
        }
        gameRenderer.tick();
        if (level != null) {
            particleEngine.tick();
            level.tickEntities();
            gameRenderer.setupCamera(1.0F);
        }
        soundManager.tick(gameRenderer.mainCamera());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        gameRenderer.render(deltaTracker);
    }

    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        gui.handleKeybinds();
    }

    /**
     * Minecraft also outlines players for a spectator who holds the spectator-outline key; this
     * stub has no such case.
     */
    public boolean shouldEntityAppearGlowing(Entity entity) { return entity instanceof LivingEntity l ? l.isCurrentlyGlowing() : entity.hasGlowingTag(); }
}
