/*
 * Drives /kbffa through the server's command dispatcher as the op Alex, the non-op Bob and the
 * console, then checks the lines each one received and what was written to config.yml and
 * stats.yml. said() returns a player's lines and also clears them, so each assertion sees only the
 * output since the previous call. Every test starts from an empty data folder; arena() sets up a
 * ready map and bothInDesert() puts both players into it.
 */
package cz.valbenor.hrdaKnockbackFFA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

    @Test
    void helpShowsAdminLinesToAdminsOnly() {
        // With no arguments, Bob gets the player help, which is five lines long.
        run(bob, "kbffa");
        List<String> help = said("Bob");
        assertEquals(5, help.size());
        assertEquals("--- KnockbackFFA Help ---", help.get(0));
        // An unknown subcommand also shows help. Alex's admin help starts with the same five lines
        // and adds seven admin lines, twelve in all.
        run(alex, "kbffa nonsense");
        List<String> adminHelp = said("Alex");
        assertEquals(help, adminHelp.subList(0, 5));
        assertEquals("/kbffa setlobby - Sets the main lobby", adminHelp.get(5));
        assertEquals(12, adminHelp.size());
    }

    @Test
    void topListsKillersOrEmpty() {
        // With no stats yet, the console gets only the header and the empty-list line.
        run(console(), "kbffa top");
        assertEquals(List.of("--- TOP 10 Killers ---", "No data yet."), said("console"));
        bothInDesert();
        alex.hit(bob);
        bob.move(100, 45, 110);
        // Discards Bob's death messages so the next call holds only the top list.
        said("Bob");
        run(bob, "kbffa top");
        assertEquals(List.of("--- TOP 10 Killers ---", "1. Alex - 1 killů"), said("Bob"));
    }

    @Test
    void topShowsTheTenBestByKillsAndUnknownNamesByUuid() throws IOException {
        // Twelve stat entries whose UUIDs belong to no known player, with 1 to 12 kills. Their
        // names cannot be resolved, so they are listed by UUID.
        StringBuilder stats = new StringBuilder("stats:\n");
        for (int kills = 1; kills <= 12; kills++) {
            stats.append("  ").append(new UUID(0, kills)).append(":\n    kills: ").append(kills).append("\n    deaths: 0\n");
        }
        // The server is stopped before the file is written, because stopping saves stats.yml and
        // would replace the hand-written file. start() then reads it.
        server.stop();
        Files.writeString(data("stats.yml"), stats);
        start();
        run(console(), "kbffa top");
        List<String> top = said("console");
        // The header plus ten ranks gives 11 lines. Ranks run from 12 kills down to 3, so the
        // entries with 2 kills and 1 kill are left out.
        assertEquals(11, top.size());
        assertEquals("1. " + new UUID(0, 12) + " - 12 killů", top.get(1));
        assertEquals("10. " + new UUID(0, 3) + " - 3 killů", top.get(10));
    }

    @Test
    void setupCommandsWriteTheArenaToConfig() {
        run(bob, "kbffa setlobby");
        assertEquals(List.of("You don't have permissions!"), said("Bob"));
        // Each map subcommand without a map name only prints its usage. setarena with just pos1
        // set is refused, and setlobby works with no arguments.
        run(alex, "kbffa setspawn");
        run(alex, "kbffa setarena");
        run(alex, "kbffa setvoid");
        run(alex, "kbffa pos1");
        run(alex, "kbffa setarena desert");
        run(alex, "kbffa setlobby");
        assertEquals(List.of("Use: /kbffa setspawn <map>", "Use: /kbffa setarena <map>", "Use: /kbffa setvoid <map>",
                "Pos 1 (for barrier) set!", "You need to set pos1 and pos2 first!", "Main Lobby set!"), said("Alex"));
        // Alex stands at Y 50.7 and the void is stored as 50, so the fraction is dropped.
        alex.move(100, 50.7, 100);
        run(alex, "kbffa setvoid desert");
        assertEquals(List.of("Void level for map desert set on Y: 50"), said("Alex"));
        // arena() writes the remaining values: spawn at x 100, pos1 at x 80, y 40, z 80, and pos2
        // at x 120, y 90, z 120.
        arena("desert", 100);

        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml").toFile());
        assertEquals(0.5, config.getDouble("locations.lobby.x"));
        assertEquals(100.0, config.getDouble("arenas.desert.spawn.x"));
        assertEquals(80.0, config.getDouble("arenas.desert.pos1.x"));
        assertEquals(90.0, config.getDouble("arenas.desert.pos2.y"));
        assertEquals(50.0, config.getDouble("arenas.desert.void-level"));
    }

    @Test
    void savedKitLayoutIsUsedForLaterKits() throws IOException {
        run(alex, "kbffa savekit");
        assertEquals(List.of("You need to be in kbffa game to save kit!"), said("Alex"));
        arena("desert", 100);
        run(alex, "kbffa join");
        // Moves the stick from slot 0 to slot 8 and the ender pearl from slot 4 to slot 40. The
        // saved layout is stored in stats.yml by slot number, for example '8': stick.
        alex.swap(0, 8);
        alex.swap(4, 40);
        run(alex, "kbffa savekit");
        assertTrue(said("Alex").contains("Your kit has been saved. Now you'll get this everytime"));
        assertTrue(Files.readString(data("stats.yml")).contains("'8': stick"));

        run(alex, "kbffa leave");
        // Rejoining gives the kit in the saved layout, so slots 0 and 4 stay empty.
        run(alex, "kbffa join");
        assertEquals(Material.STICK, type(alex, 8));
        assertEquals(Material.ENDER_PEARL, type(alex, 40));
        assertNull(type(alex, 0));
        assertNull(type(alex, 4));
    }

    @Test
    void joinSignIsRegisteredAndJoinsOnClick() {
        // Nothing Alex looks at is a sign yet, so the command is refused.
        run(alex, "kbffa sign");
        assertEquals(List.of("You must look at sign!"), said("Alex"));
        World world = server.getWorld("world");
        // Two signs are placed, but only the one at z 3 is registered. Alex aims at the centre of
        // that block.
        world.getBlockAt(0, 65, 3).setType(Material.OAK_SIGN, true);
        world.getBlockAt(0, 65, -3).setType(Material.OAK_SIGN, true);
        alex.look(0.5, 65.5, 3.5);
        run(bob, "kbffa sign");
        run(alex, "kbffa setsign");
        assertEquals(List.of("Sign created!"), said("Alex"));
        assertEquals("§6[KnockbackFFA]", ((Sign) world.getBlockAt(0, 65, 3).getState()).getLine(0));
        assertEquals("active", plugin.getConfig().getString("signs.world,0,65,3"));

        // Clicking runs /kbffa join for Bob. No arena exists yet, so he gets the no-map line.
        bob.click(0, 65, 3);
        arena("desert", 100);
        // This sign has no key in config.yml, so the click does nothing and sends no line.
        bob.click(0, 65, -3);
        assertEquals(List.of("You don't have permissions!", "No map is set up yet."), said("Bob"));
        bob.click(0, 65, 3);
        assertEquals(List.of("You joined the map: desert"), said("Bob"));
    }

    @Test
    void tabCompletesUsableSubcommandsAndArenaNames() {
        arena("desert", 100);
        // Prefix filtering keeps the ADMIN_SUBCOMMANDS order. "sign" and "savekit" do not start
        // with "se", so they are dropped.
        assertEquals(List.of("setlobby", "setspawn", "setarena", "setvoid", "setsign"), server.tabComplete(alex, "kbffa se"));
        // Bob has no admin permission, so reload and the admin commands are missing. An empty
        // typed word matches every option.
        assertEquals(List.of("top", "join", "leave", "savekit"), server.tabComplete(bob, "kbffa "));
        // The console has admin rights but is not a Player, so only reload and top are offered.
        assertEquals(List.of("reload", "top"), server.tabComplete(console(), "kbffa "));
        // Both "setVoid" and "D" are lowercased before matching, so the mixed case still finds the
        // arena "desert".
        assertEquals(List.of("desert"), server.tabComplete(alex, "kbffa setVoid D"));
        // join is not in MAP_SUBCOMMANDS, so its second argument has no completions.
        assertEquals(List.of(), server.tabComplete(alex, "kbffa join "));
    }
}
