// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class DefaultPlayerSkin {
    private static final Identifier ALEX = Identifier.withDefaultNamespace("textures/entity/player/slim/alex.png");

    /** The stand-in has one default skin, a blank placeholder (stubs resources); nothing is downloaded. */
    public static PlayerSkin get(UUID id) {
        return new PlayerSkin() {
            @Override public ClientAsset.Texture body() { return () -> ALEX; }
            @Override public PlayerModelType model() { return PlayerModelType.SLIM; }
        };
    }
}
