/*
 * Builds and refreshes a per-player sidebar that fills configured lines with the player's kills,
 * deaths, K/D, streak, in-game player count, active map and time from the arena manager. Each call
 * either gives the player a fresh private board with a "kbffa" objective or clears the existing
 * one, then rewrites every line.
 */
package cz.valbenor.hrdaKnockbackFFA.managers;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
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
        Scoreboard board = player.getScoreboard();
        Objective obj = board.getObjective("kbffa");

        // A new board is made when the objective is missing or the player still shows the main
        // board, so stats never land on the board everyone shares.
        if (obj == null || board.equals(Bukkit.getScoreboardManager().getMainScoreboard())) {
            board = Bukkit.getScoreboardManager().getNewScoreboard();
            String title = plugin.getConfig().getString("scoreboard.title", "&6&lKnockbackFFA");
            obj = board.registerNewObjective("kbffa", "dummy", LanguageManager.colorize(title));
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
            player.setScoreboard(board);
        } else {
            // Each formatted line is its own entry, so clearing all entries drops lines whose text
            // changed.
            for (String entry : board.getEntries()) {
                board.resetScores(entry);
            }
        }

        String activeMap = plugin.getArenaManager().getActiveMap();
        List<String> lines = plugin.getConfig().getStringList("scoreboard.lines");

        // Scores count down from the line count, e.g. three lines get 3, 2, 1, keeping config
        // order top to bottom.
        int score = lines.size();
        Set<String> entries = new HashSet<>();
        for (String line : lines) {
            String formatted = line.replace("%kills%", String.valueOf(plugin.getArenaManager().getKills(player)))
                    .replace("%deaths%", String.valueOf(plugin.getArenaManager().getDeaths(player)))
                    .replace("%kd%", String.valueOf(plugin.getArenaManager().getKD(player)))
                    .replace("%streak%", String.valueOf(plugin.getArenaManager().getStreak(player)))
                    .replace("%players%", String.valueOf(Bukkit.getOnlinePlayers().stream().filter(plugin.getArenaManager()::isInGame).count()))
                    .replace("%map%", activeMap != null ? activeMap : "-")
                    .replace("%time%", plugin.getArenaManager().getFormattedTime());
            
            // Two lines that format to the same text would share one entry, so a repeat gets an
            // invisible reset code appended until it is unique.
            String entry = LanguageManager.colorize(formatted);
            while (!entries.add(entry)) {
                entry += "§r";
            }
            obj.getScore(entry).setScore(score);
            score--;
        }
    }
}
