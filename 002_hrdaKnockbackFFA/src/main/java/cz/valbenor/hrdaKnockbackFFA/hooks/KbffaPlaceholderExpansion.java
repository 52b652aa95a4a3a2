/*
 * Supplies PlaceholderAPI values under the kbffa identifier. The map and time values do not depend
 * on a player and are resolved first. Kills, deaths, streak and K/D need a player who is online
 * and return an empty string otherwise. Any other name returns null, which PlaceholderAPI treats
 * as an unknown placeholder.
 */
package cz.valbenor.hrdaKnockbackFFA.hooks;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class KbffaPlaceholderExpansion extends PlaceholderExpansion {

    private final HrdaKnockbackFFA plugin;

    public KbffaPlaceholderExpansion(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "kbffa";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @NotNull
    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI itself reloads,
        // instead of only until the next reload.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Server-wide placeholders
        switch (params.toLowerCase()) {
            case "map" -> {
                String map = plugin.getArenaManager().getActiveMap();
                // "-" stands in for no active map, so placeholders never show the text "null".
                return map != null ? map : "-";
            }
            case "time" -> {
                return plugin.getArenaManager().getFormattedTime();
            }
        }

        // Player-centric placeholders
        if (offlinePlayer == null || !offlinePlayer.isOnline() || offlinePlayer.getPlayer() == null) return "";

        // The guard before this line ensures a non-null online Player here.
        Player player = offlinePlayer.getPlayer();

        return switch (params.toLowerCase()) {
            case "kills" -> String.valueOf(plugin.getArenaManager().getKills(player));
            case "deaths" -> String.valueOf(plugin.getArenaManager().getDeaths(player));
            case "streak" -> String.valueOf(plugin.getArenaManager().getStreak(player));
            case "kd" -> String.valueOf(plugin.getArenaManager().getKD(player));
            // null marks the name as unrecognised; it is not an empty value.
            default -> null;
        };
    }
}
