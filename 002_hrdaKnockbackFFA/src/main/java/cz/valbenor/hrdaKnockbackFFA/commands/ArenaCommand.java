/*
 * Handles /kbffa by matching the first argument, in any letter case, to a subcommand. reload and
 * top work from any sender, including the console; everything after them requires a Player. Admin
 * subcommands go through checkAdmin, which sends the denial message itself so that callers only
 * return. The method always returns true, so Bukkit never prints its own usage text, and unknown
 * subcommands fall back to the help listing.
 */
package cz.valbenor.hrdaKnockbackFFA.commands;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;
import cz.valbenor.hrdaKnockbackFFA.managers.LanguageManager;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ArenaCommand implements CommandExecutor {
    private final HrdaKnockbackFFA plugin;

    public ArenaCommand(HrdaKnockbackFFA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager lang = plugin.getLanguageManager();

        // No arguments: show help
        if (args.length == 0) {
            // With no arguments there is nothing to match, so help is shown instead of an error.
            sendHelp(sender);
            return true;
        }

        // Lower-casing lets "JOIN" and "join" reach the same branch. Later arguments such as map
        // names are passed on exactly as typed.
        String sub = args[0].toLowerCase();

        // Commands that the console may use as well
        if (sub.equals("reload")) {
            if (!checkAdmin(sender)) return true;
            // Config and language files are reloaded first, so every message sent afterwards,
            // including the final confirmation, comes from the new files.
            plugin.reloadConfig();
            lang.reload();

            // Cleanup is essential before reloading maps
            plugin.getGameListener().cancelAllArrowTasks();
            plugin.getArenaManager().clearTemporaryBlocks();
            plugin.getArenaManager().forceLeaveAll();

            plugin.getArenaManager().saveStats(); // Ensure no stats are lost from the previous session before reloading files
            // The stats file is set up before loadStats, so the cache is read from the file this
            // step prepares.
            plugin.getArenaManager().setupStatsFile();
            plugin.getArenaManager().loadStats(); // Reload stats cache
            plugin.getArenaManager().loadMapRotation();

            lang.send(sender, "messages.reloaded");
            return true;
        }

        if (sub.equals("top")) {
            lang.send(sender, "top.header");
            // Entries come back already formatted and are sent line by line as they are; an empty
            // list shows the top.empty message instead.
            List<String> top = plugin.getArenaManager().getTopPlayers();
            if (top.isEmpty()) {
                lang.send(sender, "top.empty");
            } else {
                top.forEach(sender::sendMessage);
            }
            return true;
        }

        // From this point on, ONLY players are allowed to execute the command
        if (!(sender instanceof Player player)) {
            lang.send(sender, "messages.only-players");
            return true;
        }

        switch (sub) {
            case "join" -> {
                // Joining always targets the map that is currently active in the rotation, and a
                // player cannot pick another one. A null value means no map is active.
                String currentMap = plugin.getArenaManager().getActiveMap();
                if (currentMap == null) {
                    lang.send(player, "messages.no-maps");
                    return true;
                }
                plugin.getArenaManager().joinArena(player, currentMap);
            }
            // Leaving needs no permission and sends no message from here.
            case "leave" -> plugin.getArenaManager().leaveArena(player);
            case "setlobby" -> {
                if (!checkAdmin(player)) return true;
                plugin.getArenaManager().setLobby(player.getLocation());
                lang.send(player, "messages.lobby-set");
            }
            case "setspawn" -> {
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    lang.send(player, "messages.usage-setspawn");
                    return true;
                }
                // Only args[1] is used as the map name, and any further arguments are ignored.
                plugin.getArenaManager().setArenaSpawn(player.getLocation(), args[1]);
                lang.send(player, "messages.spawn-set", "%map%", args[1]);
            }
            case "pos1" -> {
                if (!checkAdmin(player)) return true;
                // pos1 and pos2 store corners for the invoking player, and setarena later receives
                // that same player along with the map name.
                plugin.getArenaManager().setPos1(player, player.getLocation());
                lang.send(player, "messages.pos1-set");
            }
            case "pos2" -> {
                if (!checkAdmin(player)) return true;
                plugin.getArenaManager().setPos2(player, player.getLocation());
                lang.send(player, "messages.pos2-set");
            }
            case "setarena" -> {
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    lang.send(player, "messages.usage-setarena");
                    return true;
                }
                // Unlike the other admin branches, this branch sends no confirmation message
                // itself.
                plugin.getArenaManager().setArena(player, args[1]);
            }
            case "setvoid" -> {
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    lang.send(player, "messages.usage-setvoid");
                    return true;
                }
                // The integer is used only in the message and truncates toward zero, while the
                // exact double is stored: standing at Y −12.7 shows −12 but saves −12.7.
                int y = (int) player.getLocation().getY();
                plugin.getArenaManager().setVoid(args[1], player.getLocation().getY());
                lang.send(player, "messages.void-set", "%map%", args[1], "%y%", String.valueOf(y));
            }
            case "savekit" -> {
                // savekit needs no admin permission, but it is refused unless the player is
                // currently in a game.
                if (!plugin.getArenaManager().isInGame(player)) {
                    lang.send(player, "messages.savekit-not-in-game");
                    return true;
                }
                plugin.getArenaManager().saveInventoryLayout(player);
                lang.send(player, "messages.kit-saved");
            }
            case "sign", "setsign" -> {
                if (!checkAdmin(player)) return true;
                // getTargetBlockExact looks at most 5 blocks ahead and returns null when nothing
                // is in range. That case is handled together with a block that is not a sign.
                Block target = player.getTargetBlockExact(5);
                if (target == null || !(target.getState() instanceof Sign sign)) {
                    lang.send(player, "messages.must-look-at-sign");
                    return true;
                }
                // The key joins world and block coordinates with commas: a sign in "world" at 10,
                // 64, −3 becomes signs.world,10,64,-3.
                String loc = "signs." + target.getLocation().getWorld().getName() + "," + target.getLocation().getBlockX()
                        + "," + target.getLocation().getBlockY() + "," + target.getLocation().getBlockZ();
                plugin.getConfig().set(loc, "active");
                plugin.saveConfig();

                List<String> lines = lang.getStringList("sign.lines");
                for (int i = 0; i < 4; i++) {
                    sign.setLine(i, i < lines.size() ? lines.get(i) : "");
                }
                // The edited lines stay on the captured sign state until update() writes them back
                // to the block.
                sign.update();
                lang.send(player, "messages.sign-created");
            }
            default -> sendHelp(player);
        }
        return true;
    }

    /**
     * Returns false after sending the no-permission message, so callers simply return.
     */
    private boolean checkAdmin(CommandSender sender) {
        if (!sender.hasPermission("kbffa.admin")) {
            plugin.getLanguageManager().send(sender, "messages.no-permission");
            return false;
        }
        return true;
    }

    /**
     * Player help goes to everyone, and admin help is appended only for holders of kbffa.admin.
     */
    private void sendHelp(CommandSender sender) {
        LanguageManager lang = plugin.getLanguageManager();
        lang.getStringList("help.player").forEach(sender::sendMessage);
        if (sender.hasPermission("kbffa.admin")) {
            lang.getStringList("help.admin").forEach(sender::sendMessage);
        }
    }
}
