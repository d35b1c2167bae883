// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    public double getBaseValue() { return 0d; }
    public void setBaseValue(double a0) { }
}
