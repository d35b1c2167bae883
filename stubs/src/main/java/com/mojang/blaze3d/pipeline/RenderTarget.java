// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.pipeline;

/** A frame buffer; the stand-in draws nothing, so it holds nothing. */
public class RenderTarget {
}
