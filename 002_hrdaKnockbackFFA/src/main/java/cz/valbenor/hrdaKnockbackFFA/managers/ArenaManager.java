/*
 * Keeps the state of a knockback free-for-all game: which arena each player is in, who last hit
 * whom, kills, deaths and streaks, saved inventories, hotbar layouts, pending tasks for temporary
 * blocks and a timed map rotation. Arena corners, spawns, void levels and the lobby live in the
 * plugin's main config through saveLoc and loadLoc, while kills, deaths and layouts persist in a
 * separate stats.yml. joinArena snapshots a player's inventory and experience before giveKit
 * replaces them, and leaveArena consumes that snapshot. tickRotation counts down and calls
 * nextMap, which moves every online participant to the next arena with a fresh kit.
 */
package cz.valbenor.hrdaKnockbackFFA.managers;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class ArenaManager {

    private final HrdaKnockbackFFA plugin;

    // Maps for storing player and arena data
    private final Map<UUID, String> playerMap = new HashMap<>();
    /**
     * Maps a victim's UUID to the UUID of the player who last damaged them; lastHitTime holds the
     * matching epoch millis so getLastHitValid can expire old credit, and both are always set and
     * cleared together.
     */
    private final Map<UUID, UUID> lastHit = new HashMap<>();
    private final Map<UUID, Long> lastHitTime = new HashMap<>();
    /**
     * Kills and deaths are written to stats.yml by saveStats; streak is only kept in memory and is
     * reset to 0 on death and on leaving.
     */
    private final Map<UUID, Integer> kills = new HashMap<>();
    private final Map<UUID, Integer> deaths = new HashMap<>();
    private final Map<UUID, Integer> streak = new HashMap<>();
    /**
     * Per-admin selection corners, kept until setArena copies them into the arena config.
     */
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();
    /**
     * Maps a slot to a kit key ("stick", "bow", "blocks", "arrow", "pearl"); slots 0-8 are the
     * hotbar and 40 is the off hand.
     */
    private final Map<UUID, Map<Integer, String>> playerLayouts = new HashMap<>();

    // Storage for items before entering/leaving the game
    private final Map<UUID, ItemStack[]> savedInventories = new HashMap<>();
    /**
     * Filled by joinArena and removed by leaveArena, so an entry exists only while the player is
     * inside an arena.
     */
    private final Map<UUID, ItemStack[]> savedArmor = new HashMap<>();
    private final Map<UUID, Float> savedExp = new HashMap<>();
    private final Map<UUID, Integer> savedLevel = new HashMap<>();

    // Pending tasks for temporarily placed blocks
    private final Map<Block, List<BukkitTask>> temporaryBlocks = new HashMap<>();

    private File statsFile;
    private FileConfiguration statsConfig;
    /**
     * Set by addKill, addDeath and saveInventoryLayout and cleared only after a successful save,
     * so callers can check isStatsDirty and skip needless writes.
     */
    private boolean statsDirty = false;

    // Map rotation properties
    private final List<String> mapRotation = new ArrayList<>();
    /**
     * Index into mapRotation of the arena in activeMap; activeMap stays null when no arenas are
     * configured.
     */
    private int currentRotationIndex = 0;
    private String activeMap = null;
    /**
     * Countdown in the units of game.map-rotation-seconds, lowered by one per tickRotation call.
     */
    private int timeUntilRotation;

    /**
     * The stats file must exist and be loaded into statsConfig before loadStats reads it;
     * loadMapRotation resets timeUntilRotation again from the same key.
     */
    public ArenaManager(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
        this.timeUntilRotation = plugin.getConfig().getInt("game.map-rotation-seconds", 900);
        setupStatsFile();
        loadStats();
        loadMapRotation();
    }

    /**
     * A missing stats.yml is created empty; if creation fails the stack trace is printed and
     * loading still goes ahead, giving an empty configuration.
     */
    public void setupStatsFile() {
        statsFile = new File(plugin.getDataFolder(), "stats.yml");
        if (!statsFile.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                statsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }

    /**
     * Records which kit item sits in each hotbar slot and in the off hand (slot 40), matched only
     * by material, and skips slots holding anything else. Example: bow in slot 0, stick in slot 2
     * and a sword in slot 5 give {0: bow, 2: stick}. The layout is cached, copied into statsConfig
     * and saved to disk at once.
     */
    public void saveInventoryLayout(Player p) {
        Map<Integer, String> layout = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            String key = identifyKitItem(p.getInventory().getItem(i));
            if (key != null) layout.put(i, key);
        }
        String offHandKey = identifyKitItem(p.getInventory().getItemInOffHand());
        if (offHandKey != null) layout.put(40, offHandKey);

        // Cache the layout in memory
        playerLayouts.put(p.getUniqueId(), layout);

        // Save to YAML configuration
        String uuidPath = "layouts." + p.getUniqueId();
        // Wiping the player's whole layout section first drops slots from an older layout that are
        // now empty; setting keys one by one would leave them behind.
        statsConfig.set(uuidPath, null);
        for (Map.Entry<Integer, String> entry : layout.entrySet()) {
            statsConfig.set(uuidPath + "." + entry.getKey(), entry.getValue());
        }
        statsDirty = true;
        saveStats();
    }

    /**
     * Compares only the material against each configured kit material in this fixed order,
     * ignoring names and enchantments; if two kit entries share a material, the earlier check
     * (stick, then bow, blocks, arrow, pearl) wins.
     */
    private String identifyKitItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return null;
        
        Material mat = item.getType();
        if (mat == getKitMaterial("stick", Material.STICK)) return "stick";
        if (mat == getKitMaterial("bow", Material.BOW)) return "bow";
        if (mat == getKitMaterial("blocks", Material.SANDSTONE)) return "blocks";
        if (mat == getKitMaterial("arrow", Material.ARROW)) return "arrow";
        if (mat == getKitMaterial("pearl", Material.ENDER_PEARL)) return "pearl";
        return null;
    }

    /**
     * Uses the first slot marked "arrow" in the player's saved layout, and falls back to
     * kit.arrow.default-slot (3) when there is no layout or it holds no arrow.
     */
    public int getArrowSlot(Player player) {
        Map<Integer, String> layout = playerLayouts.get(player.getUniqueId());
        if (layout != null) {
            for (Map.Entry<Integer, String> entry : layout.entrySet()) {
                if ("arrow".equals(entry.getValue())) return entry.getKey();
            }
        }
        return plugin.getConfig().getInt("kit.arrow.default-slot", 3);
    }

    /**
     * Reads kit.<key>.material on every call, so config changes apply to the next kit; an unknown
     * material name falls back to the given default.
     */
    private Material getKitMaterial(String key, Material fallback) {
        String name = plugin.getConfig().getString("kit." + key + ".material", fallback.name());
        Material mat = Material.matchMaterial(name);
        return mat != null ? mat : fallback;
    }

    /**
     * A player who is not in any arena is never protected.
     */
    public boolean isInSpawnProtection(Player player) {
        String mapName = getPlayerMap(player);
        if (mapName == null) return false;
        return isInSpawnProtection(player.getLocation(), mapName);
    }

    /**
     * Treats protection as a vertical cylinder around the arena spawn. Example: spawn (0, 64, 0),
     * radius 6, margin 4; a player at (3, 66, 5) gives 9 + 25 = 34 ≤ 36 and dy 2 ≤ 4, so
     * protected, while (4, 64, 5) gives 41 > 36, so not. A missing spawn or another world means no
     * protection.
     */
    public boolean isInSpawnProtection(Location loc, String mapName) {
        if (!plugin.getConfig().getBoolean("game.spawn-protection.enabled", true)) return false;
        Location spawn = loadLoc("arenas." + mapName + ".spawn");
        if (spawn == null || loc.getWorld() == null || !loc.getWorld().equals(spawn.getWorld())) return false;

        double defaultRadius = plugin.getConfig().getDouble("game.spawn-protection.radius", 6.0);
        // A per-arena radius overrides the global one.
        double radius = plugin.getConfig().getDouble("arenas." + mapName + ".spawn-protection-radius", defaultRadius);
        double verticalMargin = plugin.getConfig().getDouble("game.spawn-protection.vertical-margin", 4.0);

        double dx = loc.getX() - spawn.getX();
        double dz = loc.getZ() - spawn.getZ();
        double dy = Math.abs(loc.getY() - spawn.getY());

        return (dx * dx + dz * dz) <= (radius * radius) && dy <= verticalMargin;
    }

    /**
     * Calling this while already in a game acts as a toggle and leaves instead of joining. The
     * arena checks run before any player state is touched, so a failed join changes nothing.
     */
    public void joinArena(Player player, String mapName) {
        LanguageManager lang = plugin.getLanguageManager();
        if (isInGame(player)) {
            leaveArena(player);
            return; // Quick toggle join/leave behavior
        }

        // Tells an arena that does not exist apart from one that exists but has no spawn yet.
        if (!plugin.getConfig().contains("arenas." + mapName)) {
            lang.send(player, "messages.map-not-exist");
            return;
        }

        Location spawn = loadLoc("arenas." + mapName + ".spawn");
        if (spawn == null) {
            lang.send(player, "messages.map-not-setup");
            return;
        }

        // Snapshot player state before entering the arena
        savedInventories.put(player.getUniqueId(), player.getInventory().getContents());
        savedArmor.put(player.getUniqueId(), player.getInventory().getArmorContents());
        savedExp.put(player.getUniqueId(), player.getExp());
        savedLevel.put(player.getUniqueId(), player.getLevel());

        // From here isInGame is true; the arena joined is the one asked for, which need not be
        // activeMap.
        playerMap.put(player.getUniqueId(), mapName);

        // Reset player status and hand out the kit
        player.setHealth(20.0);
        player.setFoodLevel(20);
        // giveKit clears the inventory, so it must come after the snapshot above or the player's
        // own items are lost.
        giveKit(player);
        player.teleport(spawn);
        
        if (plugin.getGameListener() != null) {
            plugin.getGameListener().resetDoubleJump(player);
        }

        plugin.getScoreboardManager().updateScoreboard(player);
        lang.send(player, "messages.joined", "%map%", mapName);
    }

    /**
     * Undoes joinArena: streak is set to 0 but kills and deaths are kept, and a player who is not
     * in a game only gets a message.
     */
    public void leaveArena(Player player) {
        LanguageManager lang = plugin.getLanguageManager();
        if (!playerMap.containsKey(player.getUniqueId())) {
            lang.send(player, "messages.not-in-game");
            return;
        }

        playerMap.remove(player.getUniqueId());
        clearLastHit(player);
        streak.put(player.getUniqueId(), 0);

        if (plugin.getGameListener() != null) {
            plugin.getGameListener().cancelArrowTask(player);
            plugin.getGameListener().clearDoubleJump(player);
        }

        // Restore player original inventory
        player.getInventory().clear();
        if (savedInventories.containsKey(player.getUniqueId())) {
            // remove hands back the stored array and deletes it, so the snapshot is used exactly
            // once.
            player.getInventory().setContents(savedInventories.remove(player.getUniqueId()));
        }
        if (savedArmor.containsKey(player.getUniqueId())) {
            player.getInventory().setArmorContents(savedArmor.remove(player.getUniqueId()));
        }
        if (savedExp.containsKey(player.getUniqueId())) {
            player.setExp(savedExp.remove(player.getUniqueId()));
        }
        if (savedLevel.containsKey(player.getUniqueId())) {
            player.setLevel(savedLevel.remove(player.getUniqueId()));
        }

        player.setHealth(20.0);
        player.setFoodLevel(20);
        player.setFireTicks(0);
        player.setFallDistance(0);

        Location lobby = getLobby();
        if (lobby != null) {
            player.teleport(lobby);
        } else {
            lang.send(player, "messages.lobby-not-found");
        }

        // A fresh empty scoreboard replaces the game scoreboard shown while playing.
        player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        lang.send(player, "messages.left");
    }

    /**
     * Builds the five kit items from config and places them by the player's saved layout when one
     * exists and is non-empty, otherwise at the default slots 0-4; layout values that are not one
     * of the five keys place nothing.
     */
    public void giveKit(Player player) {
        LanguageManager lang = plugin.getLanguageManager();
        player.getInventory().clear();
        // Empties the off hand as well, since a layout may not put anything at slot 40.
        player.getInventory().setItemInOffHand(null);

        ItemStack stick = new ItemStack(getKitMaterial("stick", Material.STICK));
        ItemMeta sMeta = stick.getItemMeta();
        if (sMeta != null) {
            sMeta.setDisplayName(lang.getMessage("items.stick-name"));
            int kbLevel = plugin.getConfig().getInt("kit.stick.knockback-level", 2);
            // A level of 0 or less leaves the item unenchanted; passing true allows levels above
            // the normal enchantment maximum.
            if (kbLevel > 0) sMeta.addEnchant(Enchantment.KNOCKBACK, kbLevel, true);
            stick.setItemMeta(sMeta);
        }

        ItemStack bow = new ItemStack(getKitMaterial("bow", Material.BOW));
        ItemMeta bMeta = bow.getItemMeta();
        if (bMeta != null) {
            bMeta.setDisplayName(lang.getMessage("items.bow-name"));
            int punchLevel = plugin.getConfig().getInt("kit.bow.punch-level", 2);
            int unbreakingLevel = plugin.getConfig().getInt("kit.bow.unbreaking-level", 3);
            if (punchLevel > 0) bMeta.addEnchant(Enchantment.PUNCH, punchLevel, true);
            if (unbreakingLevel > 0) bMeta.addEnchant(Enchantment.UNBREAKING, unbreakingLevel, true);
            bow.setItemMeta(bMeta);
        }

        int blockAmount = plugin.getConfig().getInt("kit.blocks.amount", 64);
        int arrowAmount = plugin.getConfig().getInt("kit.arrow.amount", 1);
        int pearlAmount = plugin.getConfig().getInt("kit.pearl.amount", 1);

        ItemStack blocks = new ItemStack(getKitMaterial("blocks", Material.SANDSTONE), blockAmount);
        ItemStack arrow = new ItemStack(getKitMaterial("arrow", Material.ARROW), arrowAmount);
        ItemStack pearl = new ItemStack(getKitMaterial("pearl", Material.ENDER_PEARL), pearlAmount);

        Map<Integer, String> layout = playerLayouts.get(player.getUniqueId());
        if (layout != null && !layout.isEmpty()) {
            for (Map.Entry<Integer, String> entry : layout.entrySet()) {
                switch (entry.getValue()) {
                    case "stick" -> player.getInventory().setItem(entry.getKey(), stick);
                    case "bow" -> player.getInventory().setItem(entry.getKey(), bow);
                    case "blocks" -> player.getInventory().setItem(entry.getKey(), blocks);
                    case "arrow" -> player.getInventory().setItem(entry.getKey(), arrow);
                    case "pearl" -> player.getInventory().setItem(entry.getKey(), pearl);
                }
            }
        } else {
            // Default slots apply when the player has never saved a layout.
            player.getInventory().setItem(plugin.getConfig().getInt("kit.stick.default-slot", 0), stick);
            player.getInventory().setItem(plugin.getConfig().getInt("kit.bow.default-slot", 1), bow);
            player.getInventory().setItem(plugin.getConfig().getInt("kit.blocks.default-slot", 2), blocks);
            player.getInventory().setItem(plugin.getConfig().getInt("kit.arrow.default-slot", 3), arrow);
            player.getInventory().setItem(plugin.getConfig().getInt("kit.pearl.default-slot", 4), pearl);
        }
    }

    public String getPlayerMap(Player player) { return playerMap.get(player.getUniqueId()); }
    public boolean isInGame(Player player) { return playerMap.containsKey(player.getUniqueId()); }

    // Last Hit Tracking
    public void setLastHit(Player victim, Player damager) { 
        // Stamps the hit time so the credit can expire in getLastHitValid.
        lastHit.put(victim.getUniqueId(), damager.getUniqueId()); 
        lastHitTime.put(victim.getUniqueId(), System.currentTimeMillis()); 
    }
    public UUID getLastHit(Player victim) { return lastHit.get(victim.getUniqueId()); }

    // Stats Tracking
    public void addKill(Player player) { 
        // A kill raises both the lifetime count and the current streak.
        UUID uuid = player.getUniqueId(); 
        kills.put(uuid, kills.getOrDefault(uuid, 0) + 1); 
        streak.put(uuid, streak.getOrDefault(uuid, 0) + 1); 
        statsDirty = true; 
    }
    public int getKills(Player player) { return kills.getOrDefault(player.getUniqueId(), 0); }
    public void addDeath(Player player) { 
        // A death raises the lifetime count and resets the streak to 0.
        UUID uuid = player.getUniqueId(); 
        deaths.put(uuid, deaths.getOrDefault(uuid, 0) + 1); 
        streak.put(uuid, 0); 
        statsDirty = true; 
    }
    /**
     * With no deaths this returns the kill count unrounded; otherwise the ratio is rounded to two
     * decimals. Example: 7 kills, 3 deaths gives 2.333…, times 100 is 233.33, rounded to 233,
     * divided gives 2.33.
     */
    public double getKD(Player player) { 
        double k = getKills(player); 
        double d = deaths.getOrDefault(player.getUniqueId(), 0); 
        return d == 0 ? k : Math.round((k / d) * 100.0) / 100.0; 
    }
    public int getDeaths(Player player) { return deaths.getOrDefault(player.getUniqueId(), 0); }
    public int getStreak(Player player) { return streak.getOrDefault(player.getUniqueId(), 0); }
    public void resetStreak(Player p) { streak.put(p.getUniqueId(), 0); }
    public boolean isStatsDirty() { return statsDirty; }

    /**
     * Writes kills and deaths for every UUID found in either map, using 0 for the missing side;
     * layouts already set in statsConfig are written in the same save. statsDirty is cleared only
     * if the save succeeds.
     */
    public synchronized void saveStats() {
        Set<UUID> allPlayers = new HashSet<>();
        allPlayers.addAll(kills.keySet());
        allPlayers.addAll(deaths.keySet());

        for (UUID uuid : allPlayers) {
            statsConfig.set("stats." + uuid + ".kills", kills.getOrDefault(uuid, 0));
            statsConfig.set("stats." + uuid + ".deaths", deaths.getOrDefault(uuid, 0));
        }
        try {
            statsConfig.save(statsFile);
            statsDirty = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the kill, death and layout maps from the statsConfig already in memory, without
     * re-reading the file; streaks are left as they are. Each key must be a valid UUID string and
     * each slot key an integer, or the parse throws and loading stops.
     */
    public void loadStats() {
        kills.clear();
        deaths.clear();
        playerLayouts.clear();

        if (statsConfig.getConfigurationSection("stats") != null) {
            for (String key : statsConfig.getConfigurationSection("stats").getKeys(false)) {
                UUID uuid = UUID.fromString(key);
                kills.put(uuid, statsConfig.getInt("stats." + key + ".kills"));
                deaths.put(uuid, statsConfig.getInt("stats." + key + ".deaths"));
            }
        }

        if (statsConfig.getConfigurationSection("layouts") != null) {
            for (String uuidStr : statsConfig.getConfigurationSection("layouts").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                Map<Integer, String> layout = new HashMap<>();
                for (String slotStr : statsConfig.getConfigurationSection("layouts." + uuidStr).getKeys(false)) {
                    int slot = Integer.parseInt(slotStr);
                    String rawVal = statsConfig.getString("layouts." + uuidStr + "." + slotStr, "");
                    // Layouts stored as material names are mapped to kit keys
                    String normalized = switch (rawVal.toUpperCase()) {
                        case "STICK" -> "stick";
                        case "BOW" -> "bow";
                        case "SANDSTONE" -> "blocks";
                        case "ARROW" -> "arrow";
                        case "ENDER_PEARL" -> "pearl";
                        default -> rawVal.toLowerCase();
                    };
                    layout.put(slot, normalized);
                }
                playerLayouts.put(uuid, layout);
            }
        }
    }

    /**
     * Works on a copy of the keys because leaveArena removes entries from playerMap; offline
     * players are only dropped from the map, and their snapshots stay stored.
     */
    public void forceLeaveAll() {
        List<UUID> activePlayers = new ArrayList<>(playerMap.keySet());
        for (UUID uuid : activePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) leaveArena(p);
            else playerMap.remove(uuid);
        }
    }

    /**
     * Returns the last attacker only if the hit is younger than game.last-hit-expire-seconds.
     * Example: the default 10 gives 10000 ms, so a hit 9500 ms ago counts and one exactly 10000 ms
     * ago does not.
     */
    public UUID getLastHitValid(Player victim) {
        UUID killerId = lastHit.get(victim.getUniqueId());
        Long time = lastHitTime.get(victim.getUniqueId());
        long expireMillis = plugin.getConfig().getLong("game.last-hit-expire-seconds", 10) * 1000L;

        if (killerId != null && time != null && (System.currentTimeMillis() - time) < expireMillis) {
            return killerId;
        }
        return null;
    }

    public void clearLastHit(Player victim) {
        lastHit.remove(victim.getUniqueId());
        lastHitTime.remove(victim.getUniqueId());
    }

    /**
     * Replaces any list already stored for the same block.
     */
    public void trackTemporaryBlock(Block block, List<BukkitTask> tasks) {
        temporaryBlocks.put(block, tasks);
    }

    /**
     * Cancels the block's pending tasks and leaves the block itself as it is.
     */
    public void untrackTemporaryBlock(Block block) {
        List<BukkitTask> tasks = temporaryBlocks.remove(block);
        if (tasks != null) {
            for (BukkitTask task : tasks) {
                task.cancel();
            }
        }
    }

    /**
     * Cancels every pending task and turns each tracked block to air, so no placed blocks survive
     * into the next arena.
     */
    public void clearTemporaryBlocks() {
        for (Map.Entry<Block, List<BukkitTask>> entry : temporaryBlocks.entrySet()) {
            for (BukkitTask task : entry.getValue()) {
                task.cancel();
            }
            Block block = entry.getKey();
            if (block.getType() != Material.AIR) {
                // Passing false sets the block without a physics update.
                block.setType(Material.AIR, false);
            }
        }
        temporaryBlocks.clear();
    }

    // Selection & Positioning
    public void setPos1(Player p, Location loc) { pos1.put(p.getUniqueId(), loc); }
    /**
     * Corners stay stored per player after setArena, so they can be reused for another arena.
     */
    public void setPos2(Player p, Location loc) { pos2.put(p.getUniqueId(), loc); }
    /**
     * Both corners must be set first; only the corners are saved, not the spawn.
     */
    public void setArena(Player p, String mapName) {
        LanguageManager lang = plugin.getLanguageManager();
        Location p1 = pos1.get(p.getUniqueId()); 
        Location p2 = pos2.get(p.getUniqueId());
        if (p1 == null || p2 == null) { 
            lang.send(p, "messages.pos-not-set"); 
            return; 
        }
        saveLoc("arenas." + mapName + ".pos1", p1); 
        saveLoc("arenas." + mapName + ".pos2", p2); 
        lang.send(p, "messages.arena-set", "%map%", mapName);
    }

    /**
     * An inclusive axis-aligned box test between the two corners, checked against pos1's world
     * only. With no bounds configured every location counts as inside. Example: corners (10, 50,
     * -5) and (-10, 80, 5) accept (0, 50, 5) but not (0, 49, 0).
     */
    public boolean isInside(Location loc, String mapName) {
        Location l1 = loadLoc("arenas." + mapName + ".pos1"); 
        Location l2 = loadLoc("arenas." + mapName + ".pos2");
        if (l1 == null || l2 == null) return true;
        if (loc.getWorld() == null || !loc.getWorld().equals(l1.getWorld())) return false;
        
        double xMin = Math.min(l1.getX(), l2.getX()); 
        double xMax = Math.max(l1.getX(), l2.getX());
        double yMin = Math.min(l1.getY(), l2.getY());
        double yMax = Math.max(l1.getY(), l2.getY());
        double zMin = Math.min(l1.getZ(), l2.getZ());
        double zMax = Math.max(l1.getZ(), l2.getZ());
        
        return loc.getX() >= xMin && loc.getX() <= xMax && 
               loc.getY() >= yMin && loc.getY() <= yMax && 
               loc.getZ() >= zMin && loc.getZ() <= zMax;
    }

    /**
     * Saved to disk at once; getVoidLevel returns 0 for an arena without a value.
     */
    public void setVoid(String mapName, double level) { 
        plugin.getConfig().set("arenas." + mapName + ".void-level", level); 
        plugin.saveConfig(); 
    }
    public double getVoidLevel(String mapName) { 
        return plugin.getConfig().getDouble("arenas." + mapName + ".void-level", 0); 
    }

    /**
     * Sorts all recorded kill counts in descending order and formats the first ten; a player with
     * no known name is shown by UUID. Ties keep whatever order the HashMap gave.
     */
    public List<String> getTopPlayers() {
        LanguageManager lang = plugin.getLanguageManager();
        ArrayList<Map.Entry<UUID, Integer>> list = new ArrayList<>(kills.entrySet());
        list.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
        
        List<String> topList = new ArrayList<>();
        for (int i = 0; i < Math.min(10, list.size()); i++) {
            Map.Entry<UUID, Integer> e = list.get(i); 
            String name = Bukkit.getOfflinePlayer(e.getKey()).getName();
            topList.add(lang.getMessage("top.entry", 
                "%rank%", String.valueOf(i + 1), 
                "%player%", (name != null ? name : e.getKey().toString()), 
                "%kills%", String.valueOf(e.getValue())));
        }
        return topList;
    }

    // Rotation System
    public void loadMapRotation() {
        // Rotation order is the key order of the arenas section, starting again at its first entry
        // with a full timer.
        mapRotation.clear(); 
        currentRotationIndex = 0; 
        activeMap = null;
        timeUntilRotation = plugin.getConfig().getInt("game.map-rotation-seconds", 900);
        if (plugin.getConfig().contains("arenas")) {
            mapRotation.addAll(plugin.getConfig().getConfigurationSection("arenas").getKeys(false));
        }
        if (!mapRotation.isEmpty()) {
            activeMap = mapRotation.get(0);
        }
    }

    public String getActiveMap() { return activeMap; }

    /**
     * Advances and wraps the index. Example: with three arenas, index 2 goes to 3, which is reset
     * to 0.
     */
    public void nextMap() {
        if (mapRotation.isEmpty()) return;
        
        currentRotationIndex++;
        if (currentRotationIndex >= mapRotation.size()) {
            currentRotationIndex = 0;
        }
        
        activeMap = mapRotation.get(currentRotationIndex);
        Location newSpawn = loadLoc("arenas." + activeMap + ".spawn");
        
        // activeMap has already moved on, so players stay where they are while the name shown
        // changes, and the next call advances past this arena.
        if (newSpawn == null) {
            plugin.getLogger().warning("Spawn for map '" + activeMap + "' is not configured!");
            return;
        }
        
        // Old temporary blocks are removed before anyone is teleported.
        clearTemporaryBlocks();
        
        LanguageManager lang = plugin.getLanguageManager();
        // Offline players still in playerMap keep their old map entry.
        for (UUID uuid : new ArrayList<>(playerMap.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                // Every online participant is moved to the new arena, whatever arena they joined.
                playerMap.put(uuid, activeMap);
                clearLastHit(p);
                
                if (plugin.getGameListener() != null) {
                    plugin.getGameListener().cancelArrowTask(p);
                    plugin.getGameListener().resetDoubleJump(p);
                }

                giveKit(p);
                p.teleport(newSpawn);
                lang.send(p, "messages.map-changed", "%map%", activeMap);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Example: with 900, the 900th call brings the counter to 0, rotates and reloads the value, so
     * a changed config applies from the next cycle.
     */
    public void tickRotation() {
        timeUntilRotation--;
        if (timeUntilRotation <= 0) {
            nextMap();
            timeUntilRotation = plugin.getConfig().getInt("game.map-rotation-seconds", 900);
        }
    }

    /**
     * Example: 125 becomes "02:05"; minutes are not capped, so 6000 gives "100:00".
     */
    public String getFormattedTime() {
        int minutes = timeUntilRotation / 60;
        int seconds = timeUntilRotation % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    // Serialization logic
    public void saveLoc(String path, Location loc) {
        // The location's world must not be null; the config is saved to disk on every call.
        plugin.getConfig().set(path + ".world", loc.getWorld().getName());
        plugin.getConfig().set(path + ".x", loc.getX());
        plugin.getConfig().set(path + ".y", loc.getY());
        plugin.getConfig().set(path + ".z", loc.getZ());
        plugin.getConfig().set(path + ".yaw", loc.getYaw());
        plugin.getConfig().set(path + ".pitch", loc.getPitch());
        plugin.saveConfig();
    }

    /**
     * Returns null when the path has no world or that world is not loaded; yaw and pitch are read
     * as doubles and narrowed to float.
     */
    public Location loadLoc(String path) {
        if (!plugin.getConfig().contains(path + ".world")) return null;
        World w = Bukkit.getWorld(plugin.getConfig().getString(path + ".world"));
        if (w == null) return null;
        return new Location(w, 
            plugin.getConfig().getDouble(path + ".x"), 
            plugin.getConfig().getDouble(path + ".y"), 
            plugin.getConfig().getDouble(path + ".z"), 
            (float) plugin.getConfig().getDouble(path + ".yaw"), 
            (float) plugin.getConfig().getDouble(path + ".pitch"));
    }

    /**
     * Lobby and spawn points use the same layout as any other saved location.
     */
    public void setLobby(Location loc) { saveLoc("locations.lobby", loc); }
    public void setArenaSpawn(Location loc, String mapName) { saveLoc("arenas." + mapName + ".spawn", loc); }
    public Location getLobby() { return loadLoc("locations.lobby"); }
    public Location getArenaSpawn(String mapName) { return loadLoc("arenas." + mapName + ".spawn"); }
}
