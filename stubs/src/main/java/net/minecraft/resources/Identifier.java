// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.resources;

import java.util.function.UnaryOperator;

public class Identifier {
    public static Identifier fromNamespaceAndPath(String a0, String a1) { return null; }
    public static Identifier parse(String a0) { return null; }
    public static Identifier withDefaultNamespace(String a0) { return null; }
    public Identifier withPath(UnaryOperator<String> a0) { return null; }
}
