/*
 * Checks what holding a role forbids. A role holder who leaves adventure mode loses every role but
 * keeps the new mode, while a player without a role gets no message. Using a block, with or
 * without an item, fails for a role holder but passes for a player without a role and for one
 * still in the tutorial. The helper makes each attempt at the same block face.
 */
package ken.chameleon.game;

import static ken.chameleon.TestGame.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ken.chameleon.GameFixture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What holding a role forbids: leaving adventure mode and using blocks. */
class RolesTest extends GameFixture {
    /**
     * Joined once and shared by both tests to give roles by command.
     */
    static ServerPlayer admin;

    @BeforeAll
    static void boot() {
        admin = host.join("Admin", true);
    }

    /**
     * Uses the stack on the top face of the block at 0/63/2, hit at its middle. The interaction
     * result it returns is what the tests compare.
     */
    private static InteractionResult use(ServerPlayer p, ItemStack stack) {
        BlockPos pos = new BlockPos(0, 63, 2);
        return p.useItemOn(stack, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, pos, false));
    }

    @Test
    void aRoleHolderWhoLeavesAdventureModeLosesEveryRole() {
        ServerPlayer sucher = host.join("Sucher", false), frei = host.join("Frei", false);
        host.command(admin, "/chameleon player add Sucher sucher");
        // Frei has no role, so his switch to creative is a control that must bring no message.
        host.command(admin, "/chameleon player remove Frei");
        sucher.setGameMode(GameType.CREATIVE);
        frei.setGameMode(GameType.CREATIVE);
        // One tick lets the game notice the changed mode.
        host.tick();
        assertFalse(Sucher.is(sucher));
        assertTrue(said(sucher, "Rolle verlassen (Gamemode gewechselt)."));
        assertFalse(said(frei, "Rolle verlassen"));
        assertEquals(GameType.CREATIVE, sucher.gameMode());
    }

    @Test
    void aRoleHolderMayNotUseBlocksWithOrWithoutAnItemOthersAndTutorialRunnersMay() {
        ServerPlayer lobby = host.join("Gast", false), frei = host.join("Bauer", false);
        ServerPlayer neu = host.join("Anfaenger", false);
        host.command(admin, "/chameleon player add Gast lobby");
        host.command(admin, "/chameleon player remove Bauer");
        // A lobby role counts as well, and using a block fails whether the hand is empty or holds
        // a snowball.
        assertEquals(InteractionResult.FAIL, use(lobby, ItemStack.EMPTY));
        assertEquals(InteractionResult.FAIL, use(lobby, new ItemStack(Items.SNOWBALL)));
        assertEquals(InteractionResult.PASS, use(frei, new ItemStack(Items.SNOWBALL)));
        // The newcomer never skipped his tutorial, and the tutorial runner may use the block.
        assertEquals(InteractionResult.PASS, use(neu, ItemStack.EMPTY));
    }
}
