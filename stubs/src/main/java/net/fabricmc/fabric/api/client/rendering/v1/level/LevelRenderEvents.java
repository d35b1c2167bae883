// Stand-in for Fabric API (not the real code): only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.fabricmc.fabric.api.event.Event;

public class LevelRenderEvents {
    public static final Event<LevelRenderEvents.BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = Event.create(hs -> (ctx, state) -> hs.stream().allMatch(h -> h.beforeBlockOutline(ctx, state)));
    public static final Event<LevelRenderEvents.CollectSubmits> COLLECT_SUBMITS = Event.create(hs -> ctx -> hs.forEach(h -> h.collectSubmits(ctx)));

    public interface BeforeBlockOutline {
        boolean beforeBlockOutline(LevelRenderContext a0, BlockOutlineRenderState a1);
    }

    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext a0);
    }
}
