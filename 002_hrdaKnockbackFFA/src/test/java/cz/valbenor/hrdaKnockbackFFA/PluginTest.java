package cz.valbenor.hrdaKnockbackFFA;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder, loads the plugin from its plugin.yml and connects
 * Alex (an op) and Bob; the server is stopped after each test.
 */
abstract class PluginTest {
    @TempDir
    Path folder;
    Server server;
    HrdaKnockbackFFA plugin;
    Player alex;
    Player bob;

    @BeforeEach
    void start() throws IOException {
        server = new Server(folder.toFile(), null);
        plugin = (HrdaKnockbackFFA) server.loadPlugin(PluginTest.class.getClassLoader());
        alex = server.connect("Alex", true);
        bob = server.connect("Bob", false);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Stops the server and starts a new one in the same folder. */
    void restart() throws IOException {
        server.stop();
        start();
    }

    Path data(String file) {
        return folder.resolve("plugins/HrdaKnockbackFFA/" + file);
    }

    void run(CommandSender sender, String command) {
        server.dispatchCommand(sender, command);
    }

    CommandSender console() {
        return server.getConsoleSender();
    }

    /** Alex sets up an arena with its spawn at x 64 100, the box x±20 40..90 80..120 and the void at 50, then reloads. */
    void arena(String name, double x) {
        alex.move(x, 64, 100);
        run(alex, "kbffa setspawn " + name);
        alex.move(x - 20, 40, 80);
        run(alex, "kbffa pos1");
        alex.move(x + 20, 90, 120);
        run(alex, "kbffa pos2");
        run(alex, "kbffa setarena " + name);
        alex.move(x, 50, 100);
        run(alex, "kbffa setvoid " + name);
        alex.move(0.5, 64, 0.5);
        run(console(), "kbffa reload");
        said("Alex");
    }

    /** Both players join "desert" and walk out of spawn protection, Alex to z 108 and Bob to z 110. */
    void bothInDesert() {
        arena("desert", 100);
        run(alex, "kbffa join");
        run(bob, "kbffa join");
        alex.move(100, 64, 108);
        bob.move(100, 64, 110);
        said("Alex");
        said("Bob");
    }

    /** The lines sent to who since the last call, without the "[who] " prefix. */
    List<String> said(String who) {
        String prefix = "[" + who + "] ";
        List<String> lines = server.getOutput().stream().filter(l -> l.startsWith(prefix))
                .map(l -> l.substring(prefix.length())).toList();
        server.getOutput().removeIf(l -> l.startsWith(prefix));
        return lines;
    }

    Material type(Player player, int slot) {
        ItemStack item = player.getInventory().getItem(slot);
        return item == null ? null : item.getType();
    }
}
