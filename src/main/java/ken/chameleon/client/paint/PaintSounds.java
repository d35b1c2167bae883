package ken.chameleon.client.paint;

import ken.chameleon.ChameleonSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Plays the brush and eraser sounds for a live paint stroke: a one-shot when
 * the stroke starts, a loop while it is held after a short delay, and a
 * one-shot when it ends.
 */
public final class PaintSounds {
	private PaintSounds() {}

	private static final int BRUSH_IN_TICKS = 5;      // wait after press before the loop starts
	private static final int ERASER_IN_TICKS = 4;
	private static final float BRUSH_VOLUME = 0.175F;
	private static final float ERASER_VOLUME = 0.125F;

	private static boolean pending;        // set by strokeTick, consumed by tick
	private static boolean pendingEraser;
	private static boolean stroking;
	private static boolean strokeEraser;
	private static int midCountdown = -1;
	private static Loop mid;

	/**
	 * Called while the paint stroke is held and painting. The loop starts
	 * only after BRUSH_IN_TICKS (or ERASER_IN_TICKS) of continuous holding.
	 */
	public static void strokeTick(boolean eraser) {
		pending = true;
		pendingEraser = eraser;
	}

	/** Called once per client tick; starts or stops the stroke accordingly. */
	public static void tick(Minecraft mc) {
		// The flag is cleared every tick, so strokeTick must be called on every tick of the hold;
		// a single missed tick ends the stroke.
		boolean now = pending;
		boolean eraser = pendingEraser;
		pending = false;
		// Switching between brush and eraser mid-stroke plays the old tool's release, so the
		// branch below restarts with the new tool's press sound.
		if (now && stroking && eraser != strokeEraser) end(mc);
		if (now && !stroking) {
			stroking = true;
			strokeEraser = eraser;
			mc.getSoundManager().play(SimpleSoundInstance.forUI(
					eraser ? ChameleonSounds.ERASER_IN : ChameleonSounds.BRUSH_IN,
					eraser ? ERASER_VOLUME : BRUSH_VOLUME, 1.0F));
			// The countdown is first decremented in this same tick, so with 5 the brush loop
			// starts five ticks after the press tick.
			midCountdown = eraser ? ERASER_IN_TICKS : BRUSH_IN_TICKS;
		} else if (!now && stroking) {
			end(mc);
		}
		// sustained body loop after the settle delay, still only while held
		if (stroking && midCountdown >= 0 && midCountdown-- == 0) {
			// The post-decrement leaves the countdown at -1 after it hits zero, so the loop is
			// created only once per stroke.
			mid = new Loop(strokeEraser ? ChameleonSounds.ERASER_MID : ChameleonSounds.BRUSH_MID,
					strokeEraser ? ERASER_VOLUME : BRUSH_VOLUME);
			mc.getSoundManager().play(mid);
		}
	}

	/** Ends the current stroke, if any. */
	public static void end(Minecraft mc) {
		// This guard keeps the release sound from playing twice.
		if (!stroking) return;
		stroking = false;
		// This stops a loop that has not started yet from starting after release.
		midCountdown = -1;
		if (mid != null) {
			mid.stopNow();
			mc.getSoundManager().stop(mid);
			mid = null;
		}
		// one-shot for the release
		mc.getSoundManager().play(SimpleSoundInstance.forUI(
				strokeEraser ? ChameleonSounds.ERASER_OUT : ChameleonSounds.BRUSH_OUT,
				strokeEraser ? ERASER_VOLUME : BRUSH_VOLUME, 1.0F));
	}

	/** Straight loop from file start to release; no seeking, instant stop. */
	private static final class Loop extends AbstractTickableSoundInstance {
		private Loop(SoundEvent event, float volume) {
			super(event, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
			this.looping = true;
			this.delay = 0;
			this.relative = true; // play at the listener, no distance falloff
			this.volume = volume;
			this.pitch = 1.0F;
		}

		/**
		 * The volume and pitch stay fixed; the loop ends only through stopNow.
		 */
		@Override
		public void tick() {}

		private void stopNow() {
			stop();
		}
	}
}
