// Stand-in for a Minecraft library (not the real code): only the type the mod names.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
