// Stand-in for a Minecraft library (not the real code): only what the mod calls.
package com.mojang.datafixers.util;

public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
    R apply(T1 a0, T2 a1, T3 a2, T4 a3, T5 a4, T6 a5, T7 a6, T8 a7, T9 a8);
}
