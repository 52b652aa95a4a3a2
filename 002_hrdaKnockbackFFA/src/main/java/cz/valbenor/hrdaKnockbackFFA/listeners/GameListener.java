/*
 * Applies knockback free-for-all rules to players the arena manager reports as in game: hits deal
 * no damage but record who struck last, and hunger, item drops, pickups and death drops are
 * blocked. A move below the map's void level counts as a death, credits the stored last hitter,
 * then returns the victim to the map spawn with a fresh kit. Double jump uses the flight toggle as
 * its trigger and sets per-player expiry times that tickDoubleJumpCooldowns later turns back into
 * a re-armed jump and an XP-bar progress display. Arrows are refilled by one delayed task per
 * player, held in arrowRegenTasks so a new shot, void fall or death can cancel it.
 */
package cz.valbenor.hrdaKnockbackFFA.listeners;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;
import cz.valbenor.hrdaKnockbackFFA.managers.LanguageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class GameListener implements Listener {

    private final HrdaKnockbackFFA plugin;
    /**
     * Holds at most one pending refill task per player; onBowShoot and cancelArrowTask both cancel
     * the old task before it is replaced or dropped.
     */
    private final Map<UUID, BukkitTask> arrowRegenTasks = new HashMap<>();
    /**
     * Value is the epoch-millisecond time at which the player's double jump becomes usable again.
     */
    private final Map<UUID, Long> doubleJumpCooldowns = new HashMap<>();
    /**
     * Value is the earliest epoch-millisecond time the next rate-limited warning may be sent to
     * that player.
     */
    private final Map<UUID, Long> messageCooldowns = new HashMap<>();

    public GameListener(HrdaKnockbackFFA plugin) { this.plugin = plugin; }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (event.getTo() == null) return;
        Player p = event.getPlayer();
        String mapName = plugin.getArenaManager().getPlayerMap(p);
        if (mapName == null) return;

        double voidLevel = plugin.getArenaManager().getVoidLevel(mapName);
        // The check is <=, so standing exactly at the void level already counts; with a level of
        // 0, a move to y = 0.0 triggers the death.
        if (event.getTo().getY() <= voidLevel) {
            // Clears the fall distance built up while falling, so it does not carry over to the
            // spawn teleport below.
            p.setFallDistance(0);
            cancelArrowTask(p);
            LanguageManager lang = plugin.getLanguageManager();

            UUID killerUUID = plugin.getArenaManager().getLastHitValid(p);

            // death counter for the victim
            plugin.getArenaManager().addDeath(p);

            if (killerUUID != null) {
                Player killer = Bukkit.getPlayer(killerUUID);
                // A killer who went offline or who is the victim is ignored, and in that case no
                // void-death broadcast is sent either, because the else branch only covers a null
                // UUID.
                if (killer != null && killer.isOnline() && !killer.equals(p)) {

                    plugin.getArenaManager().addKill(killer);

                    if (plugin.getConfig().getBoolean("game.pearl-on-kill", true)) {
                        int pearlAmount = plugin.getConfig().getInt("game.pearl-amount-on-kill", 1);
                        String pearlMatName = plugin.getConfig().getString("kit.pearl.material", "ENDER_PEARL");
                        Material pearlMat = Material.matchMaterial(pearlMatName);
                        // An unknown material name in the config falls back to ender pearls
                        // instead of failing the reward.
                        if (pearlMat == null) pearlMat = Material.ENDER_PEARL;
                        killer.getInventory().addItem(new ItemStack(pearlMat, pearlAmount));
                        lang.send(killer, "messages.kill-pearl", "%amount%", String.valueOf(pearlAmount));
                        killer.playSound(killer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    }

                    if (plugin.getConfig().getBoolean("game.broadcast-kills", true)) {
                        String msg = lang.getMessage("messages.kill-broadcast",
                                "%killer%", killer.getName(), "%victim%", p.getName());
                        // Setting a message to an empty string in the language file suppresses the
                        // broadcast entirely.
                        if (!msg.isEmpty()) Bukkit.broadcastMessage(msg);
                    }

                    // kill streak — fired after the kill is counted
                    int currentStreak = plugin.getArenaManager().getStreak(killer);
                    // addKill has already run, so this streak includes the current kill; with the
                    // default minimum 3, the third consecutive kill is the first one announced.
                    int minStreak = plugin.getConfig().getInt("game.streak-announce-min", 3);
                    if (currentStreak >= minStreak) {
                        String streakMsg = lang.getMessage("messages.streak-broadcast",
                                "%player%", killer.getName(), "%streak%", String.valueOf(currentStreak));
                        if (!streakMsg.isEmpty()) Bukkit.broadcastMessage(streakMsg);
                        killer.getWorld().spawnParticle(Particle.FLAME,
                                killer.getLocation(), 20, 0.5, 1.0, 0.5, 0.05);
                    }

                    plugin.getScoreboardManager().updateScoreboard(killer);
                }
            } else {
                if (plugin.getConfig().getBoolean("game.broadcast-void-deaths", true)) {
                    String voidMsg = lang.getMessage("messages.void-death-broadcast",
                            "%player%", p.getName());
                    if (!voidMsg.isEmpty()) Bukkit.broadcastMessage(voidMsg);
                }
            }

            // Clearing the last hit before the respawn means a later fall with no new hit is a
            // plain void death and is not credited to this killer again.
            plugin.getArenaManager().clearLastHit(p);
            Location mapSpawn = plugin.getArenaManager().loadLoc("arenas." + mapName + ".spawn");
            if (mapSpawn != null) {
                p.teleport(mapSpawn);
                plugin.getArenaManager().giveKit(p);
                resetDoubleJump(p);
            } else {
                Location lobby = plugin.getArenaManager().getLobby();
                p.teleport(lobby != null ? lobby : p.getWorld().getSpawnLocation());
                lang.send(p, "messages.spawn-not-found", "%map%", mapName);
            }
            plugin.getScoreboardManager().updateScoreboard(p);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Also receives every EntityDamageByEntityEvent, since that is a subclass, so player hits
        // reach both this handler and onHit.
        if (!(event.getEntity() instanceof Player p)) return;

        if (plugin.getArenaManager().isInGame(p)) {
            // Void damage is left untouched; everything else is zeroed.
            if (event.getCause() == EntityDamageEvent.DamageCause.VOID) return;
            // The event is zeroed but not cancelled, so the hit still goes through and can still
            // be recorded as the last hit by onHit.
            event.setDamage(0);
        }
    }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!plugin.getArenaManager().isInGame(victim)) return;

        // Resolve attacker: direct melee or projectile shooter
        Player attacker = null;
        if (event.getDamager() instanceof Player p) {
            // An arrow shot by a player counts as that player's hit, while any other damager
            // leaves attacker null.
            attacker = p;
        } else if (event.getDamager() instanceof Projectile projectile) {
            if (projectile.getShooter() instanceof Player shooter) {
                attacker = shooter;
            }
        }

        // PvP lock in spawn protection — block combat entirely if either side is in spawn
        if (plugin.getConfig().getBoolean("game.spawn-protection.block-pvp", true)) {
            boolean victimProtected = plugin.getArenaManager().isInSpawnProtection(victim);
            boolean attackerProtected = attacker != null && plugin.getArenaManager().isInSpawnProtection(attacker);
            // A null attacker never counts as protected, so a non-player hit is blocked only when
            // the victim is inside spawn protection.
            if (victimProtected || attackerProtected) {
                event.setCancelled(true);
                // No warning is sent for self-inflicted hits such as one's own arrow.
                if (attacker != null && !attacker.equals(victim)) {
                    sendRateLimitedMessage(attacker, "messages.spawn-protection-pvp");
                }
                return;
            }
        }

        // Only a different player who is also in game becomes the last hitter, so self-hits and
        // hits from players outside the arena are never credited.
        if (attacker != null && !attacker.equals(victim)
                && plugin.getArenaManager().isInGame(attacker)) {
            plugin.getArenaManager().setLastHit(victim, attacker);
        }
    }
    @EventHandler
    public void onHunger(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player p && plugin.getArenaManager().isInGame(p))
            event.setCancelled(true);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (plugin.getArenaManager().isInGame(player)) {
            event.setCancelled(true);
            plugin.getLanguageManager().send(player, "messages.cannot-drop");
        }
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.getArenaManager().isInGame(player)) return;

        if (plugin.getConfig().getBoolean("game.spawn-protection.block-bow", true)
                && plugin.getArenaManager().isInSpawnProtection(player)) {
            event.setCancelled(true);
            sendRateLimitedMessage(player, "messages.spawn-protection-bow");
            return;
        }

        // Disallowing pickup means fired arrows cannot be collected again, so the scheduled refill
        // below is the only way to get another arrow.
        if (event.getProjectile() instanceof Arrow arrow) {
            arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        }

        // Restarts the timer on every shot, so the refill delay counts from the latest shot and
        // only one task is ever pending.
        cancelArrowTask(player);

        // The delay is in server ticks; the default 200 ticks is ten seconds at the normal rate of
        // 20 ticks per second.
        long delayTicks = plugin.getConfig().getLong("game.arrow-regen-ticks", 200L);
        int arrowAmount = plugin.getConfig().getInt("kit.arrow.amount", 1);
        String arrowMatName = plugin.getConfig().getString("kit.arrow.material", "ARROW");
        Material arrowMat = Material.matchMaterial(arrowMatName);
        if (arrowMat == null) arrowMat = Material.ARROW;
        final Material finalArrowMat = arrowMat;

        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The task removes its own map entry first, so a finished task is never cancelled
            // later by cancelArrowTask.
            arrowRegenTasks.remove(player.getUniqueId());
            if (!player.isOnline() || !plugin.getArenaManager().isInGame(player)) return;
            // Refills only when no item of the arrow material is left, so several overlapping
            // delays cannot stack extra arrows.
            if (!player.getInventory().contains(finalArrowMat)) {
                int preferredSlot = plugin.getArenaManager().getArrowSlot(player);
                ItemStack arrowItem = new ItemStack(finalArrowMat, arrowAmount);

                ItemStack existing = player.getInventory().getItem(preferredSlot);
                // Uses the kit's preferred arrow slot when it is empty, otherwise addItem places
                // the arrows in any free slot.
                if (existing == null || existing.getType() == Material.AIR) {
                    player.getInventory().setItem(preferredSlot, arrowItem);
                } else {
                    player.getInventory().addItem(arrowItem);
                }

                plugin.getLanguageManager().send(player, "messages.arrow-regenerated",
                        "%amount%", String.valueOf(arrowAmount));
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 2f);
            }
        }, delayTicks);

        arrowRegenTasks.put(player.getUniqueId(), task);
    }

    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getArenaManager().isInGame(player)) return;
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;

        // Pressing jump mid-air while flight is allowed fires this event; cancelling it and
        // turning flight off converts the press into a single launch and disarms further jumps
        // until flight is allowed again.
        event.setCancelled(true);
        player.setAllowFlight(false);
        player.setFlying(false);

        if (!plugin.getConfig().getBoolean("game.double-jump.enabled", true)) return;

        if (!plugin.getConfig().getBoolean("game.double-jump.allow-in-spawn", true)
                && plugin.getArenaManager().isInSpawnProtection(player)) {
            // In spawn, when double jump is not allowed there, flight is re-armed without a launch
            // and without starting a cooldown.
            player.setAllowFlight(true);
            return;
        }

        // Still on cooldown: no launch.
        long now = System.currentTimeMillis();
        Long expire = doubleJumpCooldowns.get(player.getUniqueId());
        // While on cooldown the jump stays disarmed, because allowFlight was already turned off
        // above; tickDoubleJumpCooldowns turns it back on when the time runs out.
        if (expire != null && now < expire) return;

        double forward = plugin.getConfig().getDouble("game.double-jump.forward-velocity", 1.1);
        double upward = plugin.getConfig().getDouble("game.double-jump.upward-velocity", 0.75);

        Vector velocity = player.getLocation().getDirection().normalize().multiply(forward);
        // The vertical part is replaced rather than added, so looking straight down or up gives
        // the same 0.75 lift by default, and the horizontal push is the look direction scaled by
        // 1.1.
        velocity.setY(upward);
        player.setVelocity(velocity);
        player.setFallDistance(0f);

        if (plugin.getConfig().getBoolean("game.double-jump.particles", true)) {
            player.getWorld().spawnParticle(Particle.CLOUD,
                    player.getLocation(), 12, 0.3, 0.1, 0.3, 0.05);
        }
        String soundName = plugin.getConfig().getString("game.double-jump.sound", "ENTITY_BAT_TAKEOFF");
        if (soundName != null && !soundName.isEmpty()) {
            try {
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                player.getWorld().playSound(player.getLocation(), sound, 0.8f, 1.2f);
            } catch (IllegalArgumentException ignored) {}
        }

        double cooldownSec = plugin.getConfig().getDouble("game.double-jump.cooldown-seconds", 4.0);
        // Seconds are converted to milliseconds by truncation, so 4.0 becomes 4000 and 0.0004
        // becomes 0.
        long cooldownMs = (long) (cooldownSec * 1000);
        if (cooldownMs <= 0) {
            // With a zero or negative cooldown the jump is re-armed at once and no entry is
            // stored, so the tick never sees this player.
            player.setAllowFlight(true);
        } else {
            doubleJumpCooldowns.put(player.getUniqueId(), now + cooldownMs);
            if (plugin.getConfig().getBoolean("game.double-jump.xp-bar-cooldown", true)) {
                // Empties the XP bar as the start of the cooldown display that
                // tickDoubleJumpCooldowns fills back up.
                player.setLevel(0);
                player.setExp(0f);
            }
        }
    }

    /**
     * Clears any running cooldown and re-arms the jump at once if double jump is enabled, showing
     * a full XP bar; onMove calls it after a void respawn.
     */
    public void resetDoubleJump(Player player) {
        doubleJumpCooldowns.remove(player.getUniqueId());
        boolean enabled = plugin.getConfig().getBoolean("game.double-jump.enabled", true);

        // Creative and spectator players keep their own flight state, so their flight settings are
        // left alone.
        if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
            player.setAllowFlight(enabled);
            player.setFlying(false);
        }

        if (enabled && plugin.getConfig().getBoolean("game.double-jump.xp-bar-cooldown", true)) {
            player.setLevel(0);
            player.setExp(1.0f);
        }
    }

    /**
     * Removes the cooldown and disarms the jump without changing the XP bar, leaving the player
     * unable to double jump.
     */
    public void clearDoubleJump(Player player) {
        doubleJumpCooldowns.remove(player.getUniqueId());
        if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
            player.setFlying(false);
            player.setAllowFlight(false);
        }
    }

    /**
     * Each call drops entries for players who are offline or out of the game, re-arms players
     * whose cooldown has ended, and otherwise draws the remaining time on the XP bar.
     */
    public void tickDoubleJumpCooldowns() {
        if (doubleJumpCooldowns.isEmpty()) return;

        boolean enabled = plugin.getConfig().getBoolean("game.double-jump.enabled", true);
        boolean xpBar = plugin.getConfig().getBoolean("game.double-jump.xp-bar-cooldown", true);
        double cooldownSec = plugin.getConfig().getDouble("game.double-jump.cooldown-seconds", 4.0);
        // The lower bound of 1 ms keeps the progress division below from dividing by zero when the
        // configured cooldown is 0 or negative.
        long totalMs = Math.max(1L, (long) (cooldownSec * 1000));
        long now = System.currentTimeMillis();

        Iterator<Map.Entry<UUID, Long>> it = doubleJumpCooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            UUID uuid = entry.getKey();
            long expire = entry.getValue();

            Player player = Bukkit.getPlayer(uuid);
            if (player == null || !player.isOnline() || !plugin.getArenaManager().isInGame(player)) {
                // Removal goes through the iterator so entries can be dropped while the map is
                // being walked.
                it.remove();
                continue;
            }

            long remaining = expire - now;
            if (remaining <= 0) {
                it.remove();
                if (enabled && player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
                    // Double jump may have been disabled in the config while the cooldown ran, in
                    // which case flight stays off and only the XP bar is filled.
                    player.setAllowFlight(true);
                }
                if (xpBar) {
                    player.setLevel(0);
                    player.setExp(1.0f);
                }
            } else if (xpBar) {
                // Progress rises from 0 to 1 as the cooldown runs out; with a 4000 ms total and
                // 1000 ms left it is 1 - 1000/4000 = 0.75, and the clamp covers the time left
                // being larger than the current configured total.
                float progress = Math.max(0f, Math.min(1f, 1f - (float) remaining / totalMs));
                player.setLevel(0);
                player.setExp(progress);
            }
        }
    }

    /** Sends a message to the player at most once every 2 seconds, preventing chat spam. */
    private void sendRateLimitedMessage(Player player, String langPath) {
        long now = System.currentTimeMillis();
        Long nextAllowed = messageCooldowns.get(player.getUniqueId());
        if (nextAllowed == null || now >= nextAllowed) {
            plugin.getLanguageManager().send(player, langPath);
            // The two-second window is shared by every message path, so a bow warning within two
            // seconds of a PvP warning is not shown.
            messageCooldowns.put(player.getUniqueId(), now + 2000L);
        }
    }

    public void cancelArrowTask(Player player) {
        // Removing before cancelling leaves no stale entry, and calling it for a player with no
        // pending task does nothing.
        BukkitTask existing = arrowRegenTasks.remove(player.getUniqueId());
        if (existing != null) existing.cancel();
    }

    public void cancelAllArrowTasks() {
        // Cancels every pending refill before clearing the map, so no task can add arrows after
        // this call.
        for (BukkitTask task : arrowRegenTasks.values()) task.cancel();
        arrowRegenTasks.clear();
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();
        if (plugin.getArenaManager().isInGame(p)) {
            // In-game deaths drop no items and no experience, and they end the current kill streak
            // and any pending arrow refill.
            event.getDrops().clear();
            event.setDroppedExp(0);
            plugin.getArenaManager().resetStreak(p);
            cancelArrowTask(p);
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player p && plugin.getArenaManager().isInGame(p))
            event.setCancelled(true);
    }
}
