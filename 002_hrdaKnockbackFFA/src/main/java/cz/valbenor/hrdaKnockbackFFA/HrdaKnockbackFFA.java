/*
 * Bukkit entry point that builds the language, arena and scoreboard managers and the game
 * listener, then registers listeners, the kbffa command and, when PlaceholderAPI is present, the
 * placeholder expansion. Other classes reach the shared managers through the getters, so those
 * return null until onEnable has assigned them. Three repeating tasks then drive the game: a
 * per-second rotation and scoreboard tick, a double-jump cooldown tick and an optional
 * asynchronous stats autosave. On shutdown, arrow tasks are cancelled, temporary blocks are
 * removed, players are forced out and stats are saved.
 */
package cz.valbenor.hrdaKnockbackFFA;

import org.bstats.bukkit.Metrics;
import cz.valbenor.hrdaKnockbackFFA.commands.ArenaCommand;
import cz.valbenor.hrdaKnockbackFFA.hooks.KbffaPlaceholderExpansion;
import cz.valbenor.hrdaKnockbackFFA.listeners.BlockListener;
import cz.valbenor.hrdaKnockbackFFA.listeners.GameListener;
import cz.valbenor.hrdaKnockbackFFA.listeners.PlayerListener;
import cz.valbenor.hrdaKnockbackFFA.managers.ArenaManager;
import cz.valbenor.hrdaKnockbackFFA.managers.LanguageManager;
import cz.valbenor.hrdaKnockbackFFA.managers.ScoreboardManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class HrdaKnockbackFFA extends JavaPlugin {
    private LanguageManager languageManager;
    private ArenaManager arenaManager;
    private ScoreboardManager scoreboardManager;
    private GameListener gameListener;

    @Override
    public void onEnable() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // bStats (plugin id placeholder)
        new Metrics(this, 0);

        // Config
        saveDefaultConfig();

        // Managers
        languageManager = new LanguageManager(this);
        // Managers are built before any listener, command or task is registered, so those
        // callbacks find the getters already filled.
        arenaManager = new ArenaManager(this);
        scoreboardManager = new ScoreboardManager(this);
        gameListener = new GameListener(this);

        // Listeners
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerListener(this), this);
        // The same GameListener instance is registered here, ticked by the cooldown timer and
        // cleaned up in onDisable, so all three act on one set of state.
        pm.registerEvents(gameListener, this);
        pm.registerEvents(new BlockListener(this), this);

        // Commands
        if (getCommand("kbffa") != null) {
            getCommand("kbffa").setExecutor(new ArenaCommand(this));
            getCommand("kbffa").setTabCompleter(new ArenaTabCompleter(this));
        }

        // Placeholder API
        if (pm.getPlugin("PlaceholderAPI") != null) {
            new KbffaPlaceholderExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion activated!");
        }

        // Task (Update)
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Runs every 20 ticks (one second at 20 TPS) and does nothing while no map is active;
            // the rotation is advanced before scoreboards are redrawn, so the boards show the
            // updated state.
            if (arenaManager.getActiveMap() != null) {
                arenaManager.tickRotation();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (arenaManager.isInGame(p)) {
                        scoreboardManager.updateScoreboard(p);
                    }
                }
            }
        }, 20L, 20L);

        // Double-jump cooldowns
        Bukkit.getScheduler().runTaskTimer(this, () -> gameListener.tickDoubleJumpCooldowns(), 2L, 2L);

        // Seconds are converted to ticks: the default 300 gives 300 × 20 = 6000 ticks, and a value
        // of 0 or less turns autosave off.
        long autoSaveTicks = getConfig().getLong("game.stats-autosave-seconds", 300L) * 20L;
        if (autoSaveTicks > 0) {
            // Runs off the main thread and writes only when the dirty flag is set, so an idle
            // server does no disk work.
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
                if (arenaManager.isStatsDirty()) arenaManager.saveStats();
            }, autoSaveTicks, autoSaveTicks);
        }

        getLogger().info("HrdaKnockbackFFA enabled!");
    }

    @Override
    public void onDisable() {
        // The null checks cover a plugin whose enable stopped before these fields were assigned,
        // because Bukkit still calls onDisable.
        if (gameListener != null) gameListener.cancelAllArrowTasks();
        if (arenaManager != null) {
            // Blocks are cleared and players are removed before the final save, so the save
            // captures the state those steps leave behind.
            arenaManager.clearTemporaryBlocks();
            arenaManager.forceLeaveAll();
            arenaManager.saveStats();
        }
        getLogger().info("HrdaKnockbackFFA disabled.");
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public GameListener getGameListener() {
        return gameListener;
    }
}
