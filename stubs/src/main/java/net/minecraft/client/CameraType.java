// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK;
    public boolean isFirstPerson() { return false; }
}
