/*
 * Registers the mod's sound events in the game's built-in sound event registry and holds each
 * result as a public constant for playback elsewhere. All registration happens in the static
 * initializers, in declaration order, when the class first loads; init() only forces that load at
 * a chosen point.
 */
package ken.chameleon;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ChameleonSounds {
	public static final SoundEvent GUN = register("gun");
	public static final SoundEvent RELOAD = register("reload");
	public static final SoundEvent BUCKET = register("bucket");
	public static final SoundEvent PIPETTE = register("pipette");
	public static final SoundEvent BRUSH_IN = register("brush_in");
	public static final SoundEvent BRUSH_MID = register("brush_mid");
	public static final SoundEvent BRUSH_OUT = register("brush_out");
	public static final SoundEvent HEART_IN = register("heart_in");
	public static final SoundEvent HEART_OUT = register("heart_out");
	public static final SoundEvent ERASER_IN = register("eraser_in");
	public static final SoundEvent ERASER_MID = register("eraser_mid");
	public static final SoundEvent ERASER_OUT = register("eraser_out");
	public static final SoundEvent WHISTLE = register("whistle");
	public static final SoundEvent BEEP = register("beep");
	public static final SoundEvent SUCCESS = register("success");
	public static final SoundEvent PAGE = register("page");
	/**
	 * The field name and the registered sound name differ here, so sound resources must use
	 * "druck" rather than "print".
	 */
	public static final SoundEvent PRINT = register("druck");
	public static final SoundEvent CHAT = register("chat");
	public static final SoundEvent TUTORIAL_TITLE = register("tutorialtitle");
	public static final SoundEvent DEAD = register("dead");
	public static final SoundEvent GAMEOVER = register("gameover");
	public static final SoundEvent HIDE = register("hide");
	public static final SoundEvent SEEK = register("seek");
	public static final SoundEvent REVEAL = register("reveal");
	public static final SoundEvent START = register("start");
	public static final SoundEvent CAMERA_FOCUS = register("camera_focus");
	public static final SoundEvent CAMERA_CAPTURE = register("camera_capture");
	public static final SoundEvent TIME_IN = register("time_in");
	public static final SoundEvent TIME_OUT = register("time_out");

	/**
	 * The class only holds static constants, so it is never instantiated.
	 */
	private ChameleonSounds() {
	}

	/**
	 * The same identifier names both the registry entry and the event, and a variable range
	 * event's hearing distance follows the volume it is played at.
	 */
	private static SoundEvent register(final String name) {
		final Identifier id = KenChameleon.id(name);
		return Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id,
				SoundEvent.createVariableRangeEvent(id)
		);
	}

	/**
	 * Calling this from mod startup fixes when registration runs, rather than leaving it to
	 * whichever code first reads a field.
	 */
	public static void init() {
		// Calling this loads the class, which registers the sounds above.
	}
}
