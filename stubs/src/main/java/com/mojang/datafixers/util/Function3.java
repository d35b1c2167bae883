// Stand-in for a Minecraft library (not the real code): only what the mod calls.
package com.mojang.datafixers.util;

public interface Function3<T1, T2, T3, R> {
    R apply(T1 a0, T2 a1, T3 a2);
}
