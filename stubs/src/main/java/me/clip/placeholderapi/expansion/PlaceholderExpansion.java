/* Stand-in for PlaceholderAPI: an expansion that resolves the placeholders under its identifier. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered when PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params%, or null when the name is unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Registers with the PlaceholderAPI plugin; false when it is not on the server. */
    public boolean register() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin api && api.register(this);
    }
}
