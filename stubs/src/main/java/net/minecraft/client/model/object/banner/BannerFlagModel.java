// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.model.object.banner;

import net.minecraft.client.model.Model;

public class BannerFlagModel extends Model<Float> {
}
