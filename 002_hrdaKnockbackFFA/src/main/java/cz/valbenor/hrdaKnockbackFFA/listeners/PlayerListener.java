/*
 * Handles players around the game: right-clicking a join sign registered by /kbffa sign (stored as
 * signs.<world>,<x>,<y>,<z> in config.yml) runs /kbffa join for the player and cancels the click,
 * and a player who quits while in game leaves the arena, so the inventory saved at join comes
 * back.
 */
package cz.valbenor.hrdaKnockbackFFA.listeners;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final HrdaKnockbackFFA plugin;

    public PlayerListener(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onSignClick(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null || !(block.getState() instanceof Sign)) return;
        String key = "signs." + block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ();
        if (!plugin.getConfig().contains(key)) return;
        event.setCancelled(true);
        event.getPlayer().performCommand("kbffa join");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (plugin.getArenaManager().isInGame(event.getPlayer())) {
            plugin.getArenaManager().leaveArena(event.getPlayer());
        }
    }
}
