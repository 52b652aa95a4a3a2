/* Stand-in for the Bukkit API: the static calls, answered by the one running stand-in Server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /**
     * Replaces any earlier server without complaint, whereas Bukkit's own setServer throws an
     * exception when a server has already been set.
     */
    static void setServer(Server running) { server = running; }

    public static Server getServer() { return server; }

    public static String getName() { return server.getName(); }

    public static String getVersion() { return server.getVersion(); }

    public static boolean getOnlineMode() { return server.getOnlineMode(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
}
