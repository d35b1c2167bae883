// Stand-in for Minecraft (not the real code): the client's own player; moves by its input and reports its position to the server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec2;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public ClientInput input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer self) {
        super(level, self.getGameProfile());
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
        setId(self.getId());
        syncFrom(self, true);
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
        sendPosition();
    }

    @Override
    public void aiStep() {
        input.tick();
        setShiftKeyDown(input.keyPresses.shift());
        applyInput();
        if (input.keyPresses.sprint() && input.hasForwardImpulse() && !isShiftKeyDown()) setSprinting(true);
        if (!input.hasForwardImpulse()) setSprinting(false);
        super.aiStep();
    }

    private void applyInput() {
        Vec2 move = input.getMoveVector();
        // Only sneaking slows the input here, whereas Minecraft also slows it while an item is
        // being used.
        float slow = isShiftKeyDown() ? 0.3F : 1.0F;
        xxa = move.x * slow;
        zza = move.y * slow;
        jumping = input.keyPresses.jump();
    }

    /**
     * Writes straight into the server's player each tick, whereas Minecraft sends movement packets
     * to the server.
     */
    private void sendPosition() {
        ServerPlayer server = connection.serverPlayer();
        server.setShiftKeyDown(isShiftKeyDown());
        server.setSprinting(isSprinting());
        server.moveFromClient(getX(), getY(), getZ(), getYRot(), getXRot(), onGround());
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        ((ClientLevel) level()).playLocalSound(getX(), getY(), getZ(), sound, SoundSource.PLAYERS, volume, pitch, false);
    }
}
