// Stand-in for Minecraft (not the real code): only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.event.player.BlockEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    /** Every system message this player was sent, in order (the chat). */
    public final List<Component> messages = new CopyOnWriteArrayList<>();
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, Connection connection) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(connection, this);
        this.advancements = new PlayerAdvancements(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public NameAndId nameAndId() { return new NameAndId(getUUID(), getScoreboardName()); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public GameType gameMode() { return gameMode; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public CommandSourceStack createCommandSourceStack() {
        // Ops get every permission and others none in this stub; Minecraft grants each op their
        // configured permission level.
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(nameAndId()) ? PermissionSet.ALL : PermissionSet.NONE);
    }

    public void teleportTo(double x, double y, double z) {
        teleportTo(level(), x, y, z, Set.of(), getYRot(), getXRot(), true);
    }

    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        if (target != level()) {
            level().removePlayer(this);
            setLevel(target);
            target.addPlayer(this);
        }
        // The relatives set and resetCamera are ignored here, so coordinates and angles are always
        // absolute, unlike Minecraft, which offsets the relative ones from the current position.
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setYHeadRot(yRot);
        setOldPosAndRot();
        connection.send(new ClientboundPlayerPositionPacket(position(), yRot, xRot));
        return true;
    }

    /** Stand-in: the player uses the block the hit names (ServerPlayerGameMode.useItemOn): Fabric's block events decide first. */
    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level().getBlockState(pos);
        InteractionResult result = stack.isEmpty() ? null : BlockEvents.USE_ITEM_ON.invoker().useItemOn(stack, state, level(), pos, this, hand, hit);
        if (result == null) result = BlockEvents.USE_WITHOUT_ITEM.invoker().useWithoutItem(state, level(), pos, this, hit);
        return result != null ? result : InteractionResult.PASS;
    }

    /** Stand-in: the client reports where it moved its player (a move packet). */
    public void moveFromClient(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setYHeadRot(yRot);
        setYBodyRot(yRot);
        setOnGround(onGround);
    }
}
