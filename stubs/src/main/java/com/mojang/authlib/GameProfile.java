// Stand-in for a Minecraft library (not the real code): only what the mod calls.
package com.mojang.authlib;

public class GameProfile {
}
