/* Stand-in for the Bukkit API: a scoreboard of objectives, each scoring text entries. */
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective getObjective(DisplaySlot slot) {
        // Several objectives can carry a slot here, and the first registered wins; in Bukkit a
        // slot holds one objective.
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective objective = new Objective(displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        objectives.values().forEach(o -> entries.addAll(o.scores.keySet()));
        return entries;
    }

    public void resetScores(String entry) {
        objectives.values().forEach(o -> o.scores.remove(entry));
    }
}
