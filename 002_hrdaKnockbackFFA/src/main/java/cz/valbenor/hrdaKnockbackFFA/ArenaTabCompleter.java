/*
 * Completes /kbffa: the first argument from the subcommands ArenaCommand handles that the sender
 * may use (reload and top from the console, the admin ones only with kbffa.admin), the second
 * argument of setspawn, setarena and setvoid from the arena names in config.yml. Only options
 * starting with what has been typed, in any letter case, are offered.
 */
package cz.valbenor.hrdaKnockbackFFA;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ArenaTabCompleter implements TabCompleter {
    private static final List<String> PLAYER_SUBCOMMANDS = List.of("join", "leave", "savekit");
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("setlobby", "setspawn", "pos1", "pos2", "setarena",
            "setvoid", "sign", "setsign");
    private static final List<String> MAP_SUBCOMMANDS = List.of("setspawn", "setarena", "setvoid");

    private final HrdaKnockbackFFA plugin;

    public ArenaTabCompleter(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        boolean admin = sender.hasPermission("kbffa.admin");
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            if (admin) options.add("reload");
            options.add("top");
            if (sender instanceof Player) {
                options.addAll(PLAYER_SUBCOMMANDS);
                if (admin) options.addAll(ADMIN_SUBCOMMANDS);
            }
        } else if (args.length == 2 && admin && MAP_SUBCOMMANDS.contains(args[0].toLowerCase())) {
            ConfigurationSection arenas = plugin.getConfig().getConfigurationSection("arenas");
            if (arenas != null) options.addAll(arenas.getKeys(false));
        }
        String typed = args[args.length - 1].toLowerCase();
        return options.stream().filter(option -> option.toLowerCase().startsWith(typed)).toList();
    }
}
