/*
 * Keeps all game state for the arenas: which map each player is in, who last hit whom and when,
 * kills, deaths, streaks, saved kit layouts and pending barrier corners, all keyed by player UUID.
 * Kills, deaths and layouts are saved to stats.yml in the data folder and read back by the
 * constructor. Map setup (spawn, barrier corners, void height) and the lobby live in the plugin's
 * main config. A player joins through joinArena, which registers them and gives the kit; death
 * handling uses setLastHit, getLastHitValid, addKill and addDeath; leaveArena or forceLeaveAll
 * undo the registration.
 */
package cz.valbenor.hrdaKnockbackFFA.managers;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ArenaManager {
    private final HrdaKnockbackFFA plugin;
    /**
     * Membership map: a UUID is present only while the player is in a game, with the map name as
     * value; isInGame, joinArena and leaveArena all rely on it.
     */
    private final Map<UUID, String> playerMap = new HashMap<>();

    /**
     * Maps a victim to their last damager and is paired with lastHitTime so that getLastHitValid
     * can expire the credit.
     */
    private final Map<UUID, UUID> lastHit = new HashMap<>();
    private final Map<UUID, Integer> kills = new HashMap<>();
    private final Map<UUID, Long> lastHitTime = new HashMap<>();
    /**
     * Pending barrier corners for each admin, kept only in memory until setArena copies them into
     * the config.
     */
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    private final Map<UUID, Integer> deaths = new HashMap<>();
    private final Map<UUID, Integer> streak = new HashMap<>();

    /**
     * Saved kit layouts mapping slot index (0-8 for the hotbar, 40 for the off-hand) to material,
     * mirrored under "layouts.<uuid>" in stats.yml.
     */
    private final Map<UUID, Map<Integer, Material>> playerLayouts = new HashMap<>();
    private File statsFile;
    private FileConfiguration statsConfig;

    public ArenaManager(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
        // The stats file must exist and be loaded before loadStats reads statsConfig, hence this
        // order.
        setupStatsFile();
        loadStats();
    }

    public void setupStatsFile() {
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        if (!statsFile.exists()) {
            plugin.getDataFolder().mkdirs();
            // A failed createNewFile is only printed; loadConfiguration then gives an empty
            // config.
            try { statsFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }


    public void saveInventoryLayout(Player p) {
        Map<Integer, Material> layout = new HashMap<>();

        // Only hotbar slots 0-8 are recorded; items in the main inventory are ignored.
        for (int i = 0; i < 9; i++) {
            org.bukkit.inventory.ItemStack item = p.getInventory().getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                layout.put(i, item.getType());
            }
        }

        // Slot 40 is the off-hand slot
        org.bukkit.inventory.ItemStack offHandItem = p.getInventory().getItemInOffHand();
        if (offHandItem != null && offHandItem.getType() != Material.AIR) {
            layout.put(40, offHandItem.getType());
        }

        playerLayouts.put(p.getUniqueId(), layout);


        String uuidPath = "layouts." + p.getUniqueId();
        // Clearing the whole section first drops slots that are now empty, so a saved layout never
        // keeps an item the player moved away.
        statsConfig.set(uuidPath, null);

        for (Map.Entry<Integer, Material> entry : layout.entrySet()) {
            statsConfig.set(uuidPath + "." + entry.getKey(), entry.getValue().toString());
        }
        // saveStats writes the file, which also rewrites every kill and death count.
        saveStats();
    }

    public void setLobby(Location loc) {
        plugin.getConfig().set("locations.lobby", loc);
        plugin.saveConfig();
    }

    public void setArenaSpawn(Location loc, String mapName) {
        plugin.getConfig().set("arenas." + mapName + ".spawn", loc);
        plugin.saveConfig();
    }

    public Location getLobby() { return plugin.getConfig().getLocation("locations.lobby"); }
    public Location getArenaSpawn() { return plugin.getConfig().getLocation("locations.spawn"); }

    public void joinArena(Player player, String mapName) {
        // A second join while already in a game leaves the current game and returns, rather than
        // moving the player to the new map.
        if (isInGame(player)) {
            leaveArena(player);
            return;
        }

        // A map counts as existing once any key is set under it, such as only barriers or a void
        // level, so the spawn is checked separately.
        if (!plugin.getConfig().contains("arenas." + mapName)) {
            player.sendMessage("§cThis map does not exists!");
            return;
        }

        Location spawn = plugin.getConfig().getLocation("arenas." + mapName + ".spawn");
        if (spawn == null) {
            player.sendMessage("§cMap isn't setup");
            return;
        }

        playerMap.put(player.getUniqueId(), mapName);
        giveKit(player);
        player.teleport(spawn);
        player.sendMessage("§aYou joined the map: §f" + mapName);
    }

    public void leaveArena(Player player) {
        if (!playerMap.containsKey(player.getUniqueId())) {
            player.sendMessage("§cYou're not in game!");
            return;
        }
        playerMap.remove(player.getUniqueId());
        // Pending hit credit is dropped so a later death cannot be credited to a hit taken in this
        // game.
        clearLastHit(player);

        // Inventory and vitals are reset before the teleport, so the player reaches the lobby
        // without the kit or the fall distance built up in the arena.
        player.getInventory().clear();
        player.setHealth(20.0);
        player.setFoodLevel(20);
        player.setFireTicks(0);
        player.setFallDistance(0);

        Location lobby = getLobby();
        if (lobby != null) {
            player.teleport(lobby);
        } else {
            player.sendMessage("§6[!] §7Lobby haven't been found, you are staying here.");
        }

        // A fresh empty scoreboard replaces the sidebar that ScoreboardManager installed.
        player.setScoreboard(org.bukkit.Bukkit.getScoreboardManager().getNewScoreboard());

        player.sendMessage("§cYou left the game.");
    }

    /**
     * Builds the five kit items and places them by the player's saved layout, or in slots 0-4 when
     * no layout is saved.
     */
    private void giveKit(Player player) {
        player.getInventory().clear();
        player.getInventory().setItemInOffHand(null);

        Map<Integer, Material> layout = playerLayouts.get(player.getUniqueId());

        org.bukkit.inventory.ItemStack stick = new org.bukkit.inventory.ItemStack(Material.STICK);
        org.bukkit.inventory.meta.ItemMeta sMeta = stick.getItemMeta();
        sMeta.setDisplayName("§eKnockback Stick");
        sMeta.addEnchant(org.bukkit.enchantments.Enchantment.KNOCKBACK, 2, true);
        stick.setItemMeta(sMeta);

        org.bukkit.inventory.ItemStack bow = new org.bukkit.inventory.ItemStack(Material.BOW);
        org.bukkit.inventory.meta.ItemMeta bMeta = bow.getItemMeta();
        bMeta.setDisplayName("§bPunch Bow");
        bMeta.addEnchant(org.bukkit.enchantments.Enchantment.PUNCH, 2, true);
        bMeta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 3, true);
        bow.setItemMeta(bMeta);

        org.bukkit.inventory.ItemStack blocks = new org.bukkit.inventory.ItemStack(Material.SANDSTONE, 64);
        org.bukkit.inventory.ItemStack arrow = new org.bukkit.inventory.ItemStack(Material.ARROW, 1);
        org.bukkit.inventory.ItemStack pearl = new org.bukkit.inventory.ItemStack(Material.ENDER_PEARL, 1);

        // Layout entries with any other material are skipped, and a kit item that is absent from
        // the layout is not given; a layout with two sticks puts a stick in both slots.
        if (layout != null && !layout.isEmpty()) {
            for (Map.Entry<Integer, Material> entry : layout.entrySet()) {
                Material mat = entry.getValue();
                if (mat == Material.STICK) {
                    player.getInventory().setItem(entry.getKey(), stick);
                } else if (mat == Material.SANDSTONE) {
                    player.getInventory().setItem(entry.getKey(), blocks);
                } else if (mat == Material.BOW) {
                    player.getInventory().setItem(entry.getKey(), bow);
                } else if (mat == Material.ARROW) {
                    player.getInventory().setItem(entry.getKey(), arrow);
                } else if (mat == Material.ENDER_PEARL) {
                    player.getInventory().setItem(entry.getKey(), pearl);
                }
            }
        } else {
            // Default order: stick in 0, bow in 1, sandstone in 2, arrow in 3, pearl in 4.
            player.getInventory().setItem(0, stick);
            player.getInventory().setItem(2, blocks);
            player.getInventory().setItem(1, bow);
            player.getInventory().setItem(3, arrow);
            player.getInventory().setItem(4, pearl);
        }
    }

    public String getPlayerMap(Player player) { return playerMap.get(player.getUniqueId()); }
    public boolean isInGame(Player player) { return playerMap.containsKey(player.getUniqueId()); }
    /**
     * Stamps the hit with the wall clock in milliseconds for the 10-second window.
     */
    public void setLastHit(Player victim, Player damager) {
        lastHit.put(victim.getUniqueId(), damager.getUniqueId());
        lastHitTime.put(victim.getUniqueId(), System.currentTimeMillis());
    }
    public UUID getLastHit(Player victim) {
        return lastHit.get(victim.getUniqueId());
    }

    /**
     * A kill also extends the streak, and the file is rewritten on every kill.
     */
    public void addKill(Player player) {
        kills.put(player.getUniqueId(), kills.getOrDefault(player.getUniqueId(), 0) + 1);
        streak.put(player.getUniqueId(), streak.getOrDefault(player.getUniqueId(), 0) + 1);
        saveStats();
    }
    public int getKills(Player player) { return kills.getOrDefault(player.getUniqueId(), 0); }

    public void addDeath(Player player) {
        deaths.put(player.getUniqueId(), deaths.getOrDefault(player.getUniqueId(), 0) + 1);
        // Any death resets the streak to zero, whether or not a killer is credited.
        streak.put(player.getUniqueId(), 0);
        saveStats();
    }

    /**
     * With zero deaths the raw kill count is returned; otherwise the ratio is rounded to two
     * decimals, e.g. 7 kills and 3 deaths give 233.33, which rounds to 233 and becomes 2.33.
     */
    public double getKD(Player player) {
        double k = getKills(player);
        double d = deaths.getOrDefault(player.getUniqueId(), 0);
        return d == 0 ? k : Math.round((k / d) * 100.0) / 100.0;
    }

    public int getDeaths(Player player) { return deaths.getOrDefault(player.getUniqueId(), 0); }
    public int getStreak(Player player) { return streak.getOrDefault(player.getUniqueId(), 0); }

    public void incrementStreak(Player p) { streak.put(p.getUniqueId(), getStreak(p) + 1); }
    public void resetStreak(Player p) { streak.put(p.getUniqueId(), 0); }

    /**
     * Writes kills and deaths for every UUID found in either map; streaks are not written, so they
     * start again at zero after a reload.
     */
    public void saveStats() {
        Set<UUID> uuids = new HashSet<>(kills.keySet());
        uuids.addAll(deaths.keySet());
        for (UUID uuid : uuids) {
            statsConfig.set("stats." + uuid + ".kills", kills.getOrDefault(uuid, 0));
            statsConfig.set("stats." + uuid + ".deaths", deaths.getOrDefault(uuid, 0));
        }
        try {
            statsConfig.save(statsFile);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Section keys must be valid UUID strings, and layout entries valid integers and Material
     * names; otherwise the parsing calls throw and loading stops there.
     */
    public void loadStats() {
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
                Map<Integer, Material> layout = new HashMap<>();
                for (String slotStr : statsConfig.getConfigurationSection("layouts." + uuidStr).getKeys(false)) {
                    int slot = Integer.parseInt(slotStr);
                    Material mat = Material.valueOf(statsConfig.getString("layouts." + uuidStr + "." + slotStr));
                    layout.put(slot, mat);
                }
                playerLayouts.put(uuid, layout);
            }
        }
    }

    public void forceLeaveAll() {
        // Loops over a copy of the keys because leaveArena removes entries from playerMap during
        // the loop; offline UUIDs are removed directly because there is no Player to reset.
        java.util.List<UUID> activePlayers = new java.util.ArrayList<>(playerMap.keySet());
        for (UUID uuid : activePlayers) {
            org.bukkit.entity.Player p = org.bukkit.Bukkit.getPlayer(uuid);
            if (p != null) {
                leaveArena(p);
            } else {
                playerMap.remove(uuid);
            }
        }
    }

    // A hit only counts towards a kill for 10 seconds
    public UUID getLastHitValid(Player victim) {
        UUID killerId = lastHit.get(victim.getUniqueId());
        Long time = lastHitTime.get(victim.getUniqueId());
        // Example: a hit at time T credits the damager for a death before T+10000 ms; at exactly
        // 10000 ms the hit no longer counts.
        if (killerId != null && time != null && System.currentTimeMillis() - time < 10000) {
            return killerId;
        }
        return null;
    }

    public void clearLastHit(Player victim) {
        lastHit.remove(victim.getUniqueId());
        lastHitTime.remove(victim.getUniqueId());
    }

    public void setPos1(Player p, Location loc) { pos1.put(p.getUniqueId(), loc); }
    public void setPos2(Player p, Location loc) { pos2.put(p.getUniqueId(), loc); }

    /**
     * Both corners must come from the same admin's pos1 and pos2 calls; they stay in memory
     * afterwards and can be reused for another map.
     */
    public void setArena(Player p, String mapName) {
        Location p1 = pos1.get(p.getUniqueId());
        Location p2 = pos2.get(p.getUniqueId());

        if (p1 == null || p2 == null) {
            p.sendMessage("§cYou need to set pos1 and pos2 first!");
            return;
        }

        plugin.getConfig().set("arenas." + mapName + ".pos1", p1);
        plugin.getConfig().set("arenas." + mapName + ".pos2", p2);
        plugin.saveConfig();
        p.sendMessage("§aBariers for map " + mapName + " set!");
    }

    public boolean isInside(Location loc, String mapName) {
        Location l1 = plugin.getConfig().getLocation("arenas." + mapName + ".pos1");
        Location l2 = plugin.getConfig().getLocation("arenas." + mapName + ".pos2");

        // A map without both corners treats every location as inside, so no barrier applies.
        if (l1 == null || l2 == null) return true;

        // Bounds come from raw player positions, so they are not aligned to blocks, and the world
        // of the locations is not compared.
        double xMin = Math.min(l1.getX(), l2.getX());
        double xMax = Math.max(l1.getX(), l2.getX());
        double yMin = Math.min(l1.getY(), l2.getY());
        double yMax = Math.max(l1.getY(), l2.getY());
        double zMin = Math.min(l1.getZ(), l2.getZ());
        double zMax = Math.max(l1.getZ(), l2.getZ());

        // Both ends are inclusive, e.g. corners at x 10.5 and -4.2 admit x from -4.2 to 10.5.
        return loc.getX() >= xMin && loc.getX() <= xMax &&
                loc.getY() >= yMin && loc.getY() <= yMax &&
                loc.getZ() >= zMin && loc.getZ() <= zMax;
    }

    public void setVoid(String mapName, double level) {
        plugin.getConfig().set("arenas." + mapName + ".void-level", level);
        plugin.saveConfig();
    }

    public double getVoidLevel(String mapName) {
        // Maps with no void level set fall back to 0.0.
        return plugin.getConfig().getDouble("arenas." + mapName + ".void-level", 0.0);
    }

    public List<String> getTopPlayers() {
        // Reads stats.yml fresh from disk instead of the maps in memory; saveStats runs on every
        // kill and death, so the file holds the current counts.
        File statsFile = new File(plugin.getDataFolder(), "stats.yml");
        org.bukkit.configuration.file.YamlConfiguration config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(statsFile);

        java.util.Map<String, Integer> killMap = new java.util.HashMap<>();

        if (config.contains("stats")) {
            for (String uuid : config.getConfigurationSection("stats").getKeys(false)) {
                int kills = config.getInt("stats." + uuid + ".kills", 0);
                killMap.put(uuid, kills);
            }
        }

        List<java.util.Map.Entry<String, Integer>> list = new java.util.ArrayList<>(killMap.entrySet());

        // Sorted by kills, highest first; ties keep the HashMap's iteration order.
        list.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));

        List<String> topList = new java.util.ArrayList<>();
        for (int i = 0; i < Math.min(5, list.size()); i++) {
            java.util.Map.Entry<String, Integer> entry = list.get(i);

            // Falls back to the raw UUID string when the server has no name for that player.
            String name = org.bukkit.Bukkit.getOfflinePlayer(java.util.UUID.fromString(entry.getKey())).getName();

            topList.add("§e" + (i + 1) + ". §f" + (name != null ? name : entry.getKey()) + " §7- §c" + entry.getValue() + " killů");
        }

        return topList;
    }
}
