/*
 * Stand-in for the PlaceholderAPI plugin, which no registry here serves: it keeps the registered
 * expansions, resolves %identifier_params% in a text through them (leaving unknown placeholders as
 * they are) and offers /papi parse <player|me> <text>.
 */
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin implements CommandExecutor {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public void onEnable() {
        getCommand("papi").setExecutor(this);
    }

    /**
     * Accepts every expansion and returns true, and a later one with the same identifier replaces
     * the earlier one; PlaceholderAPI itself can refuse an expansion, for instance when its
     * canRegister() returns false.
     */
    public boolean register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    public String setPlaceholders(OfflinePlayer player, String text) {
        return PLACEHOLDER.matcher(text).replaceAll(match -> {
            PlaceholderExpansion expansion = expansions.get(match.group(1).toLowerCase());
            String value = expansion != null ? expansion.onRequest(player, match.group(2)) : null;
            return Matcher.quoteReplacement(value != null ? value : match.group());
        });
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage("Usage: /papi parse <player|me> <text>");
            return true;
        }
        OfflinePlayer target = args[1].equalsIgnoreCase("me") && sender instanceof Player self
                ? self : getServer().getOfflinePlayer(args[1]);
        sender.sendMessage(setPlaceholders(target, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
        return true;
    }
}
