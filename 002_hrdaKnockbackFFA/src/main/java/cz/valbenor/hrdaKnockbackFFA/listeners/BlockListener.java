/*
 * Turns blocks placed by in-game players into temporary blocks. A placement outside the player's
 * arena, or inside spawn protection when that option is on, is cancelled with a message. An
 * accepted placement refills the held stack one tick later, schedules optional material changes
 * for the decay stages and a final removal, and registers those tasks with ArenaManager under the
 * block. Breaking blocks is cancelled for in-game players unless they are invulnerable.
 */
package cz.valbenor.hrdaKnockbackFFA.listeners;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class BlockListener implements Listener {

    private final HrdaKnockbackFFA plugin;

    public BlockListener(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player p = event.getPlayer();
        String mapName = plugin.getArenaManager().getPlayerMap(p);
        // A null map means the player is in no arena, so placement outside the game is left
        // untouched.
        if (mapName == null) return;

        // The bounds check comes before spawn protection, so a block that breaks both rules gets
        // the out-of-bounds message.
        if (!plugin.getArenaManager().isInside(event.getBlock().getLocation(), mapName)) {
            event.setCancelled(true);
            plugin.getLanguageManager().send(p, "messages.out-of-bounds", "%map%", mapName);
            return;
        }

        if (plugin.getConfig().getBoolean("game.spawn-protection.block-build", true)
                && plugin.getArenaManager().isInSpawnProtection(event.getBlock().getLocation(), mapName)) {
            event.setCancelled(true);
            plugin.getLanguageManager().send(p, "messages.spawn-protection-build");
            return;
        }

        Block block = event.getBlock();
        ItemStack itemInHand = event.getItemInHand();
        // With the defaults, the stack is refilled to 64, and each block disappears after 60 ticks
        // (three seconds).
        int refillAmount = plugin.getConfig().getInt("kit.blocks.amount", 64);
        long disappearTicks = plugin.getConfig().getLong("game.block-disappear-ticks", 60L);

        // Untracking before scheduling drops any earlier entry for this same block before the new
        // task list is recorded.
        plugin.getArenaManager().untrackTemporaryBlock(block);

        // Refill the placed stack to the kit amount on the next tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The game check runs again because the player may have left during the one-tick
            // delay.
            if (plugin.getArenaManager().isInGame(p)) {
                itemInHand.setAmount(refillAmount);
                p.updateInventory();
            }
        }, 1L);

        // Track decay/remove tasks so stale tasks do not touch reused blocks.
        List<BukkitTask> decayTasks = new ArrayList<>();

        // ---- Progressive decay ----------------------------------------------------------
        // Decay stages are configured in config.yml as {after-ticks, material}. Only stages that
        // run before removal are scheduled.
        if (plugin.getConfig().getBoolean("game.block-decay.enabled", true)) {
            // Each stage is a map such as {after-ticks: 20, material: ...}. With the default
            // 60-tick removal, that stage swaps the block at tick 20.
            List<Map<?, ?>> stages = plugin.getConfig().getMapList("game.block-decay.stages");
            for (Map<?, ?> stage : stages) {
                Object matObj = stage.get("material");
                Object delayObj = stage.get("after-ticks");
                // after-ticks must be a number: a quoted "20" or a missing material skips the
                // stage.
                if (matObj == null || !(delayObj instanceof Number delayNum)) continue;

                long delay = delayNum.longValue();
                // A delay of 0, or one at or past the removal time (60 or more by default), is
                // skipped.
                if (delay <= 0 || delay >= disappearTicks) continue; // Misconfigured stage: skip it instead of risking a stranded task.

                Material stageMat = Material.matchMaterial(matObj.toString());
                // Materials that are not blocks are rejected, because setType can only place block
                // materials.
                if (stageMat == null || !stageMat.isBlock()) continue;

                BukkitTask stageTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // The AIR check stops a late stage from bringing back a block that was already
                    // removed. The false argument skips physics updates on the swap.
                    if (block.getType() != Material.AIR) block.setType(stageMat, false);
                }, delay);
                decayTasks.add(stageTask);
            }
        }

        // ---- Removal, with optional particle + sound effect -----------------------------
        boolean showParticles = plugin.getConfig().getBoolean("game.block-decay.particles", true);
        // The sound name is read from config here, outside the removal task; the default is
        // BLOCK_SAND_BREAK.
        String soundName = plugin.getConfig().getString("game.block-decay.break-sound", "BLOCK_SAND_BREAK");

        BukkitTask removeTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (block.getType() != Material.AIR) {
                // Adding 0.5 on each axis moves the effect from the block corner to its centre.
                Location center = block.getLocation().add(0.5, 0.5, 0.5);
                if (showParticles && block.getWorld() != null) {
                    // Twelve particles with a 0.25 spread use the block data present at removal,
                    // so they show the last decay material.
                    block.getWorld().spawnParticle(Particle.BLOCK, center, 12, 0.25, 0.25, 0.25, 0.05, block.getBlockData());
                }
                if (soundName != null && !soundName.isEmpty() && block.getWorld() != null) {
                    try {
                        // Upper-casing lets a config value such as "block_sand_break" match the
                        // enum constant.
                        Sound sound = Sound.valueOf(soundName.toUpperCase());
                        block.getWorld().playSound(center, sound, 0.4f, 1.4f);
                    } catch (IllegalArgumentException ignored) {
                        // Invalid value in config.yml must never break the game.
                    }
                }
                block.setType(Material.AIR, false);
            }

            // The block is untracked even when it was already air, so no tracking entry is left
            // behind for it.
            plugin.getArenaManager().untrackTemporaryBlock(block);
        }, disappearTicks);
        decayTasks.add(removeTask);

        // Tracking is registered only after every task exists, so the recorded list covers all of
        // the stage tasks and the removal task.
        plugin.getArenaManager().trackTemporaryBlock(block, decayTasks);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Players in game cannot break blocks unless they are invulnerable
        if (plugin.getArenaManager().isInGame(event.getPlayer()) && !event.getPlayer().isInvulnerable()) {
            // Players who are not in a game are not affected, so normal breaking outside the arena
            // still works.
            event.setCancelled(true);
        }
    }
}
