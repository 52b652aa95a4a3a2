/* Stand-in for the Bukkit API: hands out the main scoreboard that every player starts with, and new ones. */
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() { return mainScoreboard; }

    public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
