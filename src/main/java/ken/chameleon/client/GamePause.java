/*
 * Holds one client-side pause flag; set overwrites it and active reads it.
 */
package ken.chameleon.client;

/**
 * Client-seitiger Pause-Schalter.
 */
public final class GamePause
{
    private static boolean active;

    private GamePause() {}

    public static boolean active() { return active; }

    public static void set(boolean value) { active = value; }
}
