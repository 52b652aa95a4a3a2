/*
 * Stand-in for the Bukkit API: an online player. Messages and sounds go to the server's output as
 * "[Name] text". The actions below (walking, hitting, shooting, placing, ...) fire the events a
 * server fires for them and apply each unless a handler cancels it; the console and the tests act
 * through them.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender, OfflinePlayer, ProjectileSource {
    private static final double EYE_HEIGHT = 1.62;

    private final Server server;
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * The game mode is always survival here, because this stub has no setGameMode as Bukkit does.
     */
    private final GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int foodLevel = 20;
    private int level;
    private float exp;
    private boolean allowFlight;
    private boolean flying;
    private Scoreboard scoreboard;

    public Player(Server server, String name, UUID uniqueId, boolean op, Location location) {
        super(uniqueId, location);
        this.server = server;
        this.name = name;
        this.op = op;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + ChatColor.stripColor(message)); }

    /** An op has every permission, anyone else those that a plugin.yml grants by default. */
    @Override
    public boolean hasPermission(String permission) { return op || server.isDefaultPermission(permission); }

    @Override
    public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }

    @Override
    public Player getPlayer() { return isOnline() ? this : null; }

    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public double getHealth() { return health; }

    /**
     * Any value is stored, and reaching 0 does not kill the player, whereas Bukkit throws
     * IllegalArgumentException for health below 0 or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public float getExp() { return exp; }

    public void setExp(float exp) { this.exp = exp; }

    public boolean getAllowFlight() { return allowFlight; }

    /** Taking flight away also ends flying. */
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) flying = false;
    }

    public boolean isFlying() { return flying; }

    /**
     * A request to fly without allowFlight quietly leaves flying false here, whereas Bukkit throws
     * IllegalArgumentException.
     */
    public void setFlying(boolean value) { flying = value && allowFlight; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    /**
     * The location, volume and pitch are ignored here, and only a line naming the sound is
     * printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound);
    }

    /** The stand-in keeps no client copy, so there is nothing to send. */
    public void updateInventory() {
    }

    /** The first non-air block along the view from the eyes, within maxDistance blocks. */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getLocation().add(0, EYE_HEIGHT, 0);
        Vector dir = eye.getDirection();
        // The view is sampled every 0.05 blocks and the first non-air block is taken, while Bukkit
        // ray traces block shapes and passes through fluids.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Block block = eye.clone().add(dir.getX() * d, dir.getY() * d, dir.getZ() * d).getBlock();
            if (block.getType() != Material.AIR) return block;
        }
        return null;
    }

    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Walks to x y z; a handler that teleports the player during the move keeps its teleport. */
    public void move(double x, double y, double z) {
        Location to = new Location(getWorld(), x, y, z, location.getYaw(), location.getPitch());
        teleported = false;
        PlayerMoveEvent event = call(new PlayerMoveEvent(this, getLocation(), to));
        if (!event.isCancelled() && !teleported) location = event.getTo().clone();
    }

    /** Turns the eyes towards the point x y z. */
    public void look(double x, double y, double z) {
        double dx = x - location.getX();
        double dy = y - location.getY() - EYE_HEIGHT;
        double dz = z - location.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)));
        location = new Location(getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    public void hit(Player target) {
        damage(target, new EntityDamageByEntityEvent(this, target, DamageCause.ENTITY_ATTACK, 1));
    }

    /** Draws the held bow: one arrow is used, off hand first, and the arrow hits the target. */
    public void shoot(Player target) {
        ItemStack bow = inventory.getItemInMainHand();
        if (bow == null || bow.getType() != Material.BOW) throw new IllegalStateException(name + " holds no bow");
        int slot = inventory.getItemInOffHand().getType() == Material.ARROW ? 40 : -1;
        for (int i = 0; i < 36 && slot < 0; i++) {
            if (inventory.getItem(i) != null && inventory.getItem(i).getType() == Material.ARROW) slot = i;
        }
        if (slot < 0) throw new IllegalStateException(name + " has no arrow");
        Arrow arrow = new Arrow(getLocation().add(0, EYE_HEIGHT, 0), this);
        if (call(new EntityShootBowEvent(this, arrow)).isCancelled()) return;
        ItemStack arrows = inventory.getItem(slot);
        arrows.setAmount(arrows.getAmount() - 1);
        if (arrows.getAmount() <= 0) inventory.setItem(slot, null);
        damage(target, new EntityDamageByEntityEvent(arrow, target, DamageCause.PROJECTILE, 2));
    }

    private void damage(Player target, EntityDamageEvent event) {
        if (call(event).isCancelled()) return;
        target.health = Math.max(0, target.health - event.getDamage());
        if (target.health == 0) target.die();
    }

    /** Places the held block; the stack shrinks by one unless a handler cancels. */
    public void place(int x, int y, int z) {
        ItemStack hand = inventory.getItemInMainHand();
        if (hand == null || hand.getAmount() <= 0 || hand.getType() == Material.AIR || !hand.getType().isBlock()) {
            throw new IllegalStateException(name + " holds no block");
        }
        Block block = getWorld().getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(hand.getType(), true);
        if (call(new BlockPlaceEvent(block, hand, this)).isCancelled()) block.setType(before, true);
        else hand.setAmount(hand.getAmount() - 1);
    }

    public void breakBlock(int x, int y, int z) {
        Block block = getWorld().getBlockAt(x, y, z);
        if (!call(new BlockBreakEvent(block, this)).isCancelled()) block.setType(Material.AIR, true);
    }

    /** Jump in mid-air: only a player who may fly starts flying. */
    public void jump() {
        if (allowFlight && !flying && !call(new PlayerToggleFlightEvent(this, true)).isCancelled()) flying = true;
    }

    public void click(int x, int y, int z) {
        Block block = getWorld().getBlockAt(x, y, z);
        boolean air = block.getType() == Material.AIR;
        call(new PlayerInteractEvent(this, air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, air ? null : block));
    }

    public void drop() {
        ItemStack hand = inventory.getItemInMainHand();
        if (hand == null) throw new IllegalStateException(name + " holds nothing");
        if (call(new PlayerDropItemEvent(this)).isCancelled()) return;
        inventory.setItem(inventory.getHeldItemSlot(), null);
        server.print(name + " dropped " + hand);
    }

    public void pickup(Material material) {
        if (!call(new EntityPickupItemEvent(this)).isCancelled()) inventory.addItem(new ItemStack(material));
    }

    public void hunger() {
        FoodLevelChangeEvent event = call(new FoodLevelChangeEvent(this, foodLevel - 1));
        if (!event.isCancelled()) foodLevel = event.getFoodLevel();
    }

    /** Dies: the drops and experience the handlers leave are dropped, and the player respawns at the world spawn. */
    public void die() {
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toList());
        PlayerDeathEvent event = call(new PlayerDeathEvent(this, drops, Math.min(level * 7, 100)));
        server.print(name + " died, dropping " + event.getDrops() + " and " + event.getDroppedExp() + " experience");
        inventory.clear();
        level = 0;
        exp = 0;
        health = 20;
        foodLevel = 20;
        location = getWorld().getSpawnLocation();
    }

    public void swap(int first, int second) {
        ItemStack item = inventory.getItem(first);
        inventory.setItem(first, inventory.getItem(second));
        inventory.setItem(second, item);
    }
}
