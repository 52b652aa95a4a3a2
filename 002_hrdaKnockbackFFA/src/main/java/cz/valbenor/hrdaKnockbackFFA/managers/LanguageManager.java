/*
 * Serves the plugin's texts from messages.yml in the data folder, which is copied there from the
 * jar on first start and read again by reload(). Texts use '&' colour codes and "%key%"
 * placeholders; a text set to "" stays empty, and send() then sends nothing, so a message can be
 * switched off in the file. A missing key gives the key itself, so the gap shows in game.
 */
package cz.valbenor.hrdaKnockbackFFA.managers;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
    private final HrdaKnockbackFFA plugin;
    private FileConfiguration messages;

    public LanguageManager(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Pairs are "%key%", value, replaced in order. Example: getMessage("messages.joined", "%map%",
     * "desert") fills the map name into "&aYou joined the map: &f%map%".
     */
    public String getMessage(String path, String... pairs) {
        String text = messages.getString(path, path);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return colorize(text);
    }

    public void send(CommandSender sender, String path, String... pairs) {
        String text = getMessage(path, pairs);
        if (!text.isEmpty()) {
            sender.sendMessage(text);
        }
    }

    public List<String> getStringList(String path) {
        return messages.getStringList(path).stream().map(LanguageManager::colorize).toList();
    }
}
