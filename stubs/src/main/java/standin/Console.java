/*
 * The start of the stand-in server: it runs in the folder given (or the current one), loads every
 * jar in plugins/ and then reads actions from standard input, one a line, in which it plays the
 * server's and the players' part. "stop" or the end of input disables the plugins and exits. The
 * actions are listed in the README; a line it cannot read prints a short error.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out);
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            server.print("> " + line);
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException | InterruptedException e) {
                server.print("cannot do \"" + line.trim() + "\": " + e);
            }
        }
        server.stop();
    }

    private static void run(Server server, String line) throws IOException, InterruptedException {
        String[] w = line.trim().split("\\s+");
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        switch (w[0]) {
            case "connect" -> server.connect(w[1], w.length > 2 && w[2].equals("op"));
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "sleep" -> Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            case "setblock" -> block(server, w).setType(Material.valueOf(w[4].toUpperCase()), true);
            case "block" -> {
                Block block = block(server, w);
                server.print("block " + block.getX() + " " + block.getY() + " " + block.getZ() + ": " + block.getType()
                        + (block.getState() instanceof Sign sign ? " [" + ChatColor.stripColor(String.join(" | ",
                        sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3))) + "]" : ""));
            }
            default -> act(server, player(server, w[0]), line, w);
        }
    }

    private static void act(Server server, Player p, String line, String[] w) throws IOException {
        String rest = line.substring(w[0].length()).stripLeading();
        if (rest.startsWith("/")) {
            p.performCommand(rest.substring(1));
            return;
        }
        switch (w[1]) {
            case "tab" -> server.print("completions: "
                    + String.join(", ", server.tabComplete(p, rest.substring(rest.indexOf('/') + 1))));
            case "move" -> p.move(number(w[2]), number(w[3]), number(w[4]));
            case "look" -> p.look(number(w[2]), number(w[3]), number(w[4]));
            case "hit" -> p.hit(player(server, w[2]));
            case "shoot" -> p.shoot(player(server, w[2]));
            case "place" -> p.place(coordinate(w[2]), coordinate(w[3]), coordinate(w[4]));
            case "break" -> p.breakBlock(coordinate(w[2]), coordinate(w[3]), coordinate(w[4]));
            case "click" -> p.click(coordinate(w[2]), coordinate(w[3]), coordinate(w[4]));
            case "jump" -> p.jump();
            case "drop" -> p.drop();
            case "pickup" -> p.pickup(Material.valueOf(w[2].toUpperCase()));
            case "hunger" -> p.hunger();
            case "die" -> p.die();
            case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "swap" -> p.swap(Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            case "quit" -> server.quit(p);
            case "inv" -> {
                for (int slot = 0; slot <= 40; slot++) {
                    ItemStack item = p.getInventory().getItem(slot);
                    if (item != null) server.print(p.getName() + " slot " + slot + ": " + item);
                }
            }
            case "board" -> {
                Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
                server.print(p.getName() + " board: " + (sidebar == null ? "none" : ChatColor.stripColor(sidebar.getDisplayName())));
                if (sidebar != null) sidebar.getScores().forEach((entry, score) -> server.print("  " + ChatColor.stripColor(entry)));
            }
            case "status" -> server.print(String.format("%s at %s %s yaw %.1f pitch %.1f, health %.1f, food %d, level %d,"
                            + " exp %.2f, allow-flight %s, velocity %s", p.getName(), p.getWorld().getName(), p.getLocation(),
                    p.getLocation().getYaw(), p.getLocation().getPitch(), p.getHealth(), p.getFoodLevel(), p.getLevel(),
                    p.getExp(), p.getAllowFlight(), p.getVelocity()));
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static Block block(Server server, String[] w) {
        return server.getWorld("world").getBlockAt(coordinate(w[1]), coordinate(w[2]), coordinate(w[3]));
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static int coordinate(String text) {
        return (int) Math.floor(number(text));
    }
}
