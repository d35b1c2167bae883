// Stand-in for Minecraft (not the real code): the movement input of the local player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    protected Vec2 moveVector = Vec2.ZERO;

    public void tick() { }

    public Vec2 getMoveVector() { return moveVector; }

    public boolean hasForwardImpulse() { return moveVector.y > 1.0E-5F; }
}
