/* Stand-in for the Bukkit API: an objective of a scoreboard, with a display name and a score per entry. */
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final String displayName;
    private DisplaySlot displaySlot;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }

    public DisplaySlot getDisplaySlot() { return displaySlot; }

    public void setDisplaySlot(DisplaySlot slot) { displaySlot = slot; }

    public Score getScore(String entry) { return new Score(this, entry); }

    /** The entries from the highest score down, as a sidebar lists them. */
    public Map<String, Integer> getScores() {
        Map<String, Integer> sorted = new LinkedHashMap<>();
        scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }
}
