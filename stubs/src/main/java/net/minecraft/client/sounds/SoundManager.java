// Stand-in for Minecraft (not the real code): plays nothing; ticks the tickable sounds until they stop.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Listener;
import com.mojang.blaze3d.audio.ListenerTransform;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.world.phys.Vec3;

public class SoundManager {
    private final Listener listener = new Listener();
    private final List<TickableSoundInstance> tickable = new ArrayList<>();

    /**
     * Nothing is heard here; only tickable sounds that have not stopped are kept, once each, for
     * tick.
     */
    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && !t.isStopped() && !tickable.contains(t)) tickable.add(t);
    }

    public void stop(SoundInstance sound) { tickable.remove(sound); }

    public void stopAll() { tickable.clear(); }

    public Listener getListener() { return listener; }

    /** Each client tick: the listener follows the camera, tickable sounds tick until they stop. */
    public void tick(Camera camera) {
        if (camera.entity() != null) {
            listener.setTransform(new ListenerTransform(camera.position(), vec(camera.forwardVector().x(), camera.forwardVector().y(), camera.forwardVector().z()),
                    vec(camera.upVector().x(), camera.upVector().y(), camera.upVector().z())));
        }
        for (TickableSoundInstance t : List.copyOf(tickable)) {
            if (!t.isStopped()) t.tick();
            if (t.isStopped()) tickable.remove(t);
        }
    }

    private static Vec3 vec(float x, float y, float z) { return new Vec3(x, y, z); }
}
