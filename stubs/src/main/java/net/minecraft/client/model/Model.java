// Stand-in for Minecraft (not the real code): a model posed from a render state.
package net.minecraft.client.model;

public abstract class Model<S> {
}
