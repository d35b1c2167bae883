// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND;
}
