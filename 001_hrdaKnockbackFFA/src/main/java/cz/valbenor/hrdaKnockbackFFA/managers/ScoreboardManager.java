/*
 * Builds a new sidebar scoreboard for one player on each call, using the title and line templates
 * from the plugin config. The placeholders are filled with that player's stats from ArenaManager,
 * and the board is then set on the player. Each call replaces the previous board, so it has to run
 * again whenever a shown value changes.
 */
package cz.valbenor.hrdaKnockbackFFA.managers;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {
    private final HrdaKnockbackFFA plugin;

    public ScoreboardManager(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
    }

    public void updateScoreboard(Player player) {
        org.bukkit.scoreboard.ScoreboardManager m = org.bukkit.Bukkit.getScoreboardManager();
        Scoreboard board = m.getNewScoreboard();

        String title = plugin.getConfig().getString("scoreboard.title", "&6&lKnockbackFFA");
        // The "dummy" criterion means scores change only through this code; the title may use &
        // colour codes from the config.
        Objective obj = board.registerNewObjective("kbffa", "dummy", ChatColor.translateAlternateColorCodes('&', title));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        java.util.List<String> lines = plugin.getConfig().getStringList("scoreboard.lines");
        // Scores count down from the number of lines so the first configured line sits on top;
        // three lines get scores 3, 2 and 1.
        int score = lines.size();
        java.util.Set<String> entries = new java.util.HashSet<>();

        for (String line : lines) {
            String formatted = line
                    .replace("%kills%", String.valueOf(plugin.getArenaManager().getKills(player)))
                    .replace("%deaths%", String.valueOf(plugin.getArenaManager().getDeaths(player)))
                    .replace("%kd%", String.valueOf(plugin.getArenaManager().getKD(player)))
                    .replace("%streak%", String.valueOf(plugin.getArenaManager().getStreak(player)))
                    .replace("%players%", String.valueOf(
                            org.bukkit.Bukkit.getOnlinePlayers().stream()
                                    .filter(plugin.getArenaManager()::isInGame)
                                    .count()
                    ));

            // Each line is a score entry, so a line that formats to the same text as an earlier one
            // gets an invisible reset code appended until it has its own row.
            String entry = ChatColor.translateAlternateColorCodes('&', formatted);
            while (!entries.add(entry)) {
                entry += ChatColor.RESET;
            }
            obj.getScore(entry).setScore(score);
            score--;
        }
        player.setScoreboard(board);
    }
}
