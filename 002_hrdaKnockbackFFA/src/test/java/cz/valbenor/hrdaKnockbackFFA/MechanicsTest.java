/*
 * Checks the timed game mechanics by advancing the server with tick(): the arrow returning after a
 * shot, double jump and its cooldown, placed blocks decaying through material stages, and rotation
 * between maps. ArrowWatcher is registered after the plugin, so it captures the shot arrow as the
 * plugin's handlers left it.
 */
package cz.valbenor.hrdaKnockbackFFA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MechanicsTest extends PluginTest {

    /** Registered after the plugin's listeners, so it sees the arrow as they left it. */
    static class ArrowWatcher implements Listener {
        /**
         * The arrow from the latest shot it saw. It stays null until a bow is fired.
         */
        AbstractArrow arrow;

        @EventHandler
        public void onShoot(EntityShootBowEvent event) {
            arrow = (AbstractArrow) event.getProjectile();
        }
    }

    @Test
    void shotArrowCannotBePickedUpAndComesBackAfterTheRegenDelay() {
        bothInDesert();
        ArrowWatcher watcher = new ArrowWatcher();
        server.getPluginManager().registerEvents(watcher, plugin);
        bob.getInventory().setHeldItemSlot(1);
        bob.shoot(alex);
        // The shot arrow cannot be picked up. The kit's only arrow is gone from slot 3.
        assertEquals(AbstractArrow.PickupStatus.DISALLOWED, watcher.arrow.getPickupStatus());
        assertNull(type(bob, 3));
        // The arrow comes back after 200 ticks: the slot is still empty at tick 199 and refilled
        // at tick 200, with a message and a sound.
        server.tick(199);
        assertNull(type(bob, 3));
        server.tick(1);
        assertEquals(Material.ARROW, type(bob, 3));
        assertEquals(List.of("You got 1 arrow(s) back.", "sound ENTITY_EXPERIENCE_ORB_PICKUP"), said("Bob"));
    }

    @Test
    void refillGoesToTheLayoutsArrowSlotOrElseAFreeSlot() {
        bothInDesert();
        // Bob saves a layout with the arrow in slot 7, so the refill goes there.
        bob.swap(3, 7);
        run(bob, "kbffa savekit");
        bob.getInventory().setHeldItemSlot(1);
        bob.shoot(alex);
        server.tick(200);
        assertEquals(Material.ARROW, type(bob, 7));
        bob.shoot(alex);
        // With slot 7 taken, the refill uses a free slot instead, here slot 3, which the swap left
        // empty.
        bob.getInventory().setItem(7, new ItemStack(Material.DIAMOND));
        server.tick(200);
        assertEquals(Material.ARROW, type(bob, 3));
    }

    @Test
    void doubleJumpLaunchesAlongTheViewAndRearmsAfterTheCooldown() throws InterruptedException {
        bothInDesert();
        plugin.getConfig().set("game.double-jump.cooldown-seconds", 1.0);
        // The target is at eye height (64 + 1.62) straight along +z, so the launch has no x
        // component: 1.1 forward and 0.75 up.
        bob.look(100, 65.62, 120);
        bob.jump();
        assertEquals(0, bob.getVelocity().getX(), 1e-9);
        assertEquals(0.75, bob.getVelocity().getY(), 1e-9);
        assertEquals(1.1, bob.getVelocity().getZ(), 1e-9);
        // During the cooldown, flight is off and the experience bar reads 0. The bat sound plays
        // at Bob's feet.
        assertFalse(bob.getAllowFlight());
        assertEquals(0f, bob.getExp());
        assertTrue(server.getOutput().contains("sound ENTITY_BAT_TAKEOFF at 100.00 64.00 110.00"));

        // The cooldown is measured in wall-clock time, so the test sleeps before each tick. After
        // 0.1 s the bar is partly full. After more than 1 s, flight is back and the bar is full.
        Thread.sleep(100);
        server.tick(2);
        assertTrue(bob.getExp() > 0f && bob.getExp() < 1f);
        assertFalse(bob.getAllowFlight());
        Thread.sleep(1000);
        server.tick(2);
        assertTrue(bob.getAllowFlight());
        assertEquals(1f, bob.getExp());
    }

    @Test
    void placedBlocksAreRefilledDecayAndVanish() {
        bothInDesert();
        World world = server.getWorld("world");
        bob.getInventory().setHeldItemSlot(2);
        bob.place(100, 63, 112);
        // Placing takes one sandstone from the stack of 64, and it is refilled on the next tick.
        assertEquals(63, bob.getInventory().getItem(2).getAmount());
        server.tick(1);
        assertEquals(64, bob.getInventory().getItem(2).getAmount());
        // The block decays by age: cut sandstone at 20 ticks, chiseled at 40, air at 60. Removal
        // shows 12 block particles and a break sound at the block centre.
        server.tick(19);
        assertEquals(Material.CUT_SANDSTONE, world.getBlockAt(100, 63, 112).getType());
        server.tick(20);
        assertEquals(Material.CHISELED_SANDSTONE, world.getBlockAt(100, 63, 112).getType());
        server.tick(20);
        assertEquals(Material.AIR, world.getBlockAt(100, 63, 112).getType());
        assertTrue(server.getOutput().contains("particle BLOCK x12 at 100.50 63.50 112.50 CHISELED_SANDSTONE"));
        assertTrue(server.getOutput().contains("sound BLOCK_SAND_BREAK at 100.50 63.50 112.50"));
    }

    @Test
    void misconfiguredDecayStagesAreSkipped() {
        bothInDesert();
        // Only the 60-tick STONE and 30-tick GRASS_BLOCK stages are well formed. The string tick
        // count, the STICK entry (not a block) and the 0-tick entry do not apply, so the block
        // stays sandstone until tick 30.
        plugin.getConfig().set("game.block-decay.stages", List.of(Map.of("after-ticks", 60, "material", "STONE"),
                Map.of("after-ticks", "10", "material", "STONE"), Map.of("after-ticks", 10, "material", "STICK"),
                Map.of("after-ticks", 0, "material", "STONE"), Map.of("after-ticks", 30, "material", "GRASS_BLOCK")));
        bob.getInventory().setHeldItemSlot(2);
        bob.place(100, 63, 112);
        server.tick(29);
        assertEquals(Material.SANDSTONE, server.getWorld("world").getBlockAt(100, 63, 112).getType());
        server.tick(1);
        assertEquals(Material.GRASS_BLOCK, server.getWorld("world").getBlockAt(100, 63, 112).getType());
    }

    @Test
    void mapsRotateMovingPlayersAndWrapAround() {
        arena("desert", 100);
        // Two seconds is 40 ticks. Forest is added second, with its spawn at x 300.
        plugin.getConfig().set("game.map-rotation-seconds", 2);
        arena("forest", 300);
        run(bob, "kbffa join");
        bob.move(100, 64, 110);
        bob.getInventory().setHeldItemSlot(2);
        bob.place(100, 63, 112);
        // Slot 2 is emptied so that the map change can be seen giving a new kit.
        bob.getInventory().setItem(2, null);
        said("Bob");

        // Rotation moves Bob to forest at x 300, gives the kit again and removes his placed block.
        // The next 40 ticks wrap back to desert at x 100.
        server.tick(40);
        assertEquals(List.of("The map has changed to forest!", "sound ENTITY_ENDER_DRAGON_FLAP"), said("Bob"));
        assertEquals(300, bob.getLocation().getX());
        assertEquals(Material.SANDSTONE, type(bob, 2));
        assertEquals(Material.AIR, server.getWorld("world").getBlockAt(100, 63, 112).getType());
        server.tick(40);
        assertEquals(List.of("The map has changed to desert!", "sound ENTITY_ENDER_DRAGON_FLAP"), said("Bob"));
        assertEquals(100, bob.getLocation().getX());
    }
}
