/*
 * Checks the plugin across its lifecycle: what enabling registers and writes, what stopping the
 * server undoes and saves, what /kbffa reload rereads, which data survives a restart, the periodic
 * autosave, and quitting during a game.
 */
package cz.valbenor.hrdaKnockbackFFA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.valbenor.hrdaKnockbackFFA.commands.ArenaCommand;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {

    @Test
    void enablesWithCommandAndExpansionAndCleansUpOnStop() throws IOException {
        assertTrue(plugin.isEnabled());
        assertInstanceOf(ArenaCommand.class, server.getPluginCommand("kbffa").getExecutor());
        assertInstanceOf(ArenaTabCompleter.class, server.getPluginCommand("kbffa").getTabCompleter());
        assertTrue(Files.exists(data("config.yml")) && Files.exists(data("messages.yml")));
        run(console(), "papi parse Alex %kbffa_map% %kbffa_time%");
        // With no arena, the map placeholder is "-" and the timer shows the full 900-second
        // rotation.
        assertEquals(List.of("- 15:00"), said("console"));

        arena("desert", 100);
        // Bob brings his own diamond, places a block and dies once before the server is stopped.
        bob.getInventory().setItem(5, new ItemStack(Material.DIAMOND));
        run(bob, "kbffa join");
        bob.move(100, 64, 110);
        bob.getInventory().setHeldItemSlot(2);
        bob.place(100, 63, 112);
        bob.move(100, 45, 110);
        server.stop();

        assertFalse(plugin.isEnabled());
        // Stopping removes the placed block, gives back the saved inventory and writes the death
        // to stats.yml.
        assertEquals(Material.AIR, server.getWorld("world").getBlockAt(100, 63, 112).getType());
        assertEquals(Material.DIAMOND, type(bob, 5));
        assertTrue(Files.readString(data("stats.yml")).contains("deaths: 1"));
    }

    @Test
    void reloadRereadsFilesAndSendsPlayersOut() throws IOException {
        run(bob, "kbffa reload");
        assertEquals(List.of("You don't have permissions!"), said("Bob"));
        bothInDesert();
        Path messages = data("messages.yml");
        // The reload message is renamed and the fall message is set to empty text, so send() skips
        // it. The rotation is shortened to 60 seconds.
        Files.writeString(messages, Files.readString(messages)
                .replace("'&aConfiguration, messages and stats reloaded.'", "'Reloaded!'")
                .replace("'&c%player% &7fell into the void.'", "''"));
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("map-rotation-seconds: 900", "map-rotation-seconds: 60"));
        // Clears earlier console output so only lines produced after the reload are counted.
        server.getOutput().clear();

        run(console(), "kbffa reload");
        assertEquals(List.of("Reloaded!"), said("console"));
        // Reload sends players out of the game. Without a lobby they stay where they are, and the
        // new rotation reads 01:00.
        assertFalse(plugin.getArenaManager().isInGame(bob));
        run(alex, "papi parse me %kbffa_time%");
        assertEquals(List.of("[!] Lobby haven't been found, you are staying here.", "You left the game.", "01:00"), said("Alex"));

        run(bob, "kbffa join");
        bob.move(100, 45, 110);
        // Bob's fall after the reload sends nothing, which confirms the emptied message was
        // reread.
        assertEquals(List.of(), said("console"));
    }

    @Test
    void statsAndLayoutsSurviveARestart() throws IOException {
        bothInDesert();
        alex.hit(bob);
        bob.move(100, 45, 110);
        alex.swap(0, 8);
        run(alex, "kbffa savekit");
        restart();

        run(console(), "kbffa top");
        // After the restart, names and kills come from stats.yml, and Bob is listed with 0 kills.
        assertEquals(List.of("--- TOP 10 Killers ---", "1. Alex - 1 killů", "2. Bob - 0 killů"), said("console"));
        run(alex, "kbffa join");
        assertEquals(Material.STICK, type(alex, 8));
        assertNull(type(alex, 0));
    }

    @Test
    void autosaveWritesChangedStats() throws IOException {
        bothInDesert();
        bob.move(100, 45, 110);
        // At 5,999 ticks the death is not yet written. At tick 6,000 (300 seconds) it is.
        server.tick(300 * 20 - 1);
        assertFalse(Files.readString(data("stats.yml")).contains("deaths"));
        server.tick(1);
        assertTrue(Files.readString(data("stats.yml")).contains("deaths: 1"));
    }

    @Test
    void quittingInGameGivesTheInventoryBack() throws IOException {
        arena("desert", 100);
        bob.getInventory().setItem(5, new ItemStack(Material.DIAMOND));
        run(bob, "kbffa join");
        // Quitting ends the game. On reconnect Bob has his diamond back and no kit stick.
        server.quit(bob);
        assertFalse(plugin.getArenaManager().isInGame(bob));
        bob = server.connect("Bob", false);
        assertEquals(Material.DIAMOND, type(bob, 5));
        assertNull(type(bob, 0));
    }
}
