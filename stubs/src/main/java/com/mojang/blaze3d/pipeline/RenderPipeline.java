// Stand-in for Minecraft (not the real code): only what the mod calls.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
