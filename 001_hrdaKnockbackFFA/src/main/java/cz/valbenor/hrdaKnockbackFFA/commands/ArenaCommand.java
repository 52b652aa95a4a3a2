/*
 * Turns each "/kbffa" subcommand typed by a player into a call on the plugin's ArenaManager, with
 * a chat reply to the player. Joining, leaving, saving a kit and viewing the top list are open to
 * every player. Lobby, spawn, barrier, void and sign setup are gated by checkAdmin on the
 * kbffa.admin permission. The sign subcommand is handled here alone: it stores the looked-at
 * sign's block position in the plugin config, with the map name as value, and writes the join text
 * onto the sign.
 */
package cz.valbenor.hrdaKnockbackFFA.commands;

import cz.valbenor.hrdaKnockbackFFA.HrdaKnockbackFFA;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ArenaCommand implements CommandExecutor {
    private final HrdaKnockbackFFA plugin;

    public ArenaCommand(HrdaKnockbackFFA plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away first because every subcommand reads the
        // sender's location, inventory or target block, which only a Player has.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can be used only by player!");
            return true;
        }
        Player player = (Player) sender;
        // With no subcommand the help list is shown; returning true, as every branch does, keeps
        // Bukkit from also printing the usage text.
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // The subcommand is matched case-insensitively, but the map name in args[1] is passed on
        // unchanged, so map names are case-sensitive config keys.
        switch (args[0].toLowerCase()) {
            case "join":
                if (args.length < 2) {
                    player.sendMessage("§cUse: /kbffa join <map>");
                    return true;
                }
                plugin.getArenaManager().joinArena(player, args[1]);
                break;

            case "leave":
                plugin.getArenaManager().leaveArena(player);
                break;

            case "setlobby":
                // Admin branches return early because checkAdmin has already sent the refusal
                // message.
                if (!checkAdmin(player)) return true;
                plugin.getArenaManager().setLobby(player.getLocation());
                player.sendMessage("§aMain Lobby set!");
                break;

            case "setspawn":
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    player.sendMessage("§cUse: /kbffa setspawn <map>");
                    return true;
                }
                plugin.getArenaManager().setArenaSpawn(player.getLocation(), args[1]);
                player.sendMessage("§aSpawn for map §f" + args[1] + " §aset!");
                break;

            // pos1 and pos2 only keep corners in memory for each admin; nothing reaches the config
            // until setarena copies both into the named map.
            case "pos1":
                if (!checkAdmin(player)) return true;
                plugin.getArenaManager().setPos1(player, player.getLocation());
                player.sendMessage("§aPos 1 (for barrier) set!");
                break;

            case "pos2":
                if (!checkAdmin(player)) return true;
                plugin.getArenaManager().setPos2(player, player.getLocation());
                player.sendMessage("§aPos 2 (for barrier) set!");
                break;

            case "setarena":
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    player.sendMessage("§cUse: /kbffa setarena <map>");
                    return true;
                }
                plugin.getArenaManager().setArena(player, args[1]);
                break;

            case "setvoid":
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    player.sendMessage("§cUse: /kbffa setvoid <map>");
                    return true;
                }
                // The exact Y is stored as a double, but the reply truncates it to an int, so
                // standing at Y 41.7 stores 41.7 and reports 41.
                plugin.getArenaManager().setVoid(args[1], player.getLocation().getY());
                player.sendMessage("§aVoid level for map §f" + args[1] + " §aset on Y: " + (int)player.getLocation().getY());
                break;

            case "savekit":
                // savekit needs no admin permission but does need an active game, so the saved
                // hotbar is one built from the kit that giveKit hands out.
                if (!plugin.getArenaManager().isInGame(player)) {
                    player.sendMessage("§cYou need to be in kbffa game to save kit!");
                    return true;
                }
                plugin.getArenaManager().saveInventoryLayout(player);
                player.sendMessage("§aYour kit has been saved. Now you'll get this everytime");
                break;

            case "sign":
                if (!checkAdmin(player)) return true;
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /kbffa sign <map>");
                    return true;
                }

                // Looks up to 5 blocks along the line of sight and gives null when nothing is in
                // range.
                Block target = player.getTargetBlockExact(5);
                if (target != null && (target.getState() instanceof Sign)) {
                    // The key holds world and block coordinates, e.g. world "world" at 10, 64, -3
                    // gives "signs.world,10,64,-3", whose value is the map name.
                    String locPath = "signs." + target.getLocation().getWorld().getName() + "," +
                            target.getLocation().getBlockX() + "," +
                            target.getLocation().getBlockY() + "," +
                            target.getLocation().getBlockZ();

                    plugin.getConfig().set(locPath, args[1]);
                    plugin.saveConfig();

                    Sign sign = (Sign) target.getState();
                    sign.setLine(0, "§6[KnockbackFFA]");
                    sign.setLine(1, "§fArena: §e" + args[1]);
                    sign.setLine(2, "§7Click to join!");
                    // update() pushes the new lines to the block in the world; without it the
                    // edits stay on the state snapshot.
                    sign.update();

                    player.sendMessage("§aSign for map " + args[1] + " created!");
                } else {
                    player.sendMessage("§cYou must look at sign!");
                    return true;
                }
                break;

            case "top":
                player.sendMessage("§6§l--- TOP 5 Killers ---");
                // The lines come already formatted and capped at five by ArenaManager.
                List<String> top = plugin.getArenaManager().getTopPlayers();
                if (top.isEmpty()) {
                    player.sendMessage("§cNo data yet.");
                } else {
                    top.forEach(player::sendMessage);
                }
                break;

            default:
                sendHelp(player);
                break;
        }
        return true;
    }

    /**
     * Sends the refusal itself, so callers only need to return when it gives false.
     */
    private boolean checkAdmin(Player p) {
        if (!p.hasPermission("kbffa.admin")) {
            p.sendMessage("§cYou don't have permissions!");
            return false;
        }
        return true;
    }

    private void sendHelp(Player p) {
        p.sendMessage("§6§l--- KnockbackFFA Help ---");
        p.sendMessage("§e/kbffa join <map> §7- Joins a game");
        p.sendMessage("§e/kbffa leave §7- Leaves the game");
        p.sendMessage("§c/kbffa savekit §7- Saves your reorganized inventory");
        // Admin lines are shown only to holders of kbffa.admin, the same node that checkAdmin
        // tests.
        if (p.hasPermission("kbffa.admin")) {
            p.sendMessage("§c/kbffa setlobby §7- Sets the main lobby");
            p.sendMessage("§c/kbffa setspawn <map> §7- Sets the map spawn");
            p.sendMessage("§c/kbffa pos1 / pos2 §7- Selects barrier corners");
            p.sendMessage("§c/kbffa setarena <map> §7- Confirms barriers for the map");
            p.sendMessage("§c/kbffa setvoid <map> §7- Sets the death height (void)");
            p.sendMessage("§c/kbffa sign <map> §7- Sets the join sign");
        }
    }
}
