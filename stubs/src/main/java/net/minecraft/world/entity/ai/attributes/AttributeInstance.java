// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.function.Consumer;

public class AttributeInstance {
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.baseValue = attribute.getDefaultValue();
        this.onDirty = onDirty;
    }

    public double getBaseValue() { return baseValue; }

    /**
     * Ignores attribute modifiers, unlike Minecraft, where the value includes them.
     */
    public double getValue() { return baseValue; }

    public void setBaseValue(double value) {
        if (value == baseValue) return;
        baseValue = value;
        onDirty.accept(this);
    }
}
