// Stand-in for a Minecraft library (not the real code): only what the mod calls.
package com.mojang.datafixers.util;

public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
    R apply(T1 a0, T2 a1, T3 a2, T4 a3, T5 a4, T6 a5, T7 a6);
}
