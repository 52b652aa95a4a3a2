/*
 * Plays rounds in the desert arena that arena() sets up, with spawn at 100, 64, 100 and the void
 * at Y 50. The tests cover joining and leaving, void deaths with and without a credited hitter,
 * kill streaks, the limits around spawn, the blocked survival actions, the sidebar and the kbffa
 * placeholders. Players act through the server's move, hit, place and shoot helpers. Sounds and
 * particles appear in the output as "sound …" and "particle …" lines, so said() returns them along
 * with chat.
 */
package cz.valbenor.hrdaKnockbackFFA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;

class GameTest extends PluginTest {

    /**
     * Bob stands outside spawn protection, is hit by Alex and then drops to Y 45, which is below
     * the void level of 50. While the hit is still fresh, this counts as Alex's kill.
     */
    private void knockBobOff() {
        bob.move(100, 64, 110);
        alex.hit(bob);
        bob.move(100, 45, 110);
    }

    @Test
    void joinSavesStateAndGivesTheKitAndLeaveRestoresIt() {
        arena("desert", 100);
        // Bob's own item, armour and level, which leaving must give back.
        bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        bob.getInventory().setArmorContents(new ItemStack[] {null, null, new ItemStack(Material.IRON_CHESTPLATE), null});
        bob.setLevel(7);
        run(bob, "kbffa join");
        assertEquals(List.of("You joined the map: desert"), said("Bob"));
        // The default kit fills slots 0 to 4. Slot 38 (the chestplate) is emptied while in game.
        // Bob is moved to spawn x 100 and flight is allowed, which the double jump in
        // MechanicsTest relies on.
        assertEquals(List.of(Material.STICK, Material.BOW, Material.SANDSTONE, Material.ARROW, Material.ENDER_PEARL),
                List.of(type(bob, 0), type(bob, 1), type(bob, 2), type(bob, 3), type(bob, 4)));
        assertNull(type(bob, 38));
        assertEquals(100, bob.getLocation().getX());
        assertTrue(bob.getAllowFlight());
        assertEquals("KnockbackFFA", ChatColor.stripColor(bob.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName()));

        // Joining while already in game acts as leave. No lobby is set, so Bob stays in place, and
        // his items, armour, level and normal flight come back.
        run(bob, "kbffa join");
        assertEquals(List.of("[!] Lobby haven't been found, you are staying here.", "You left the game."), said("Bob"));
        assertEquals(Material.DIAMOND, type(bob, 0));
        assertEquals(Material.IRON_CHESTPLATE, type(bob, 38));
        assertEquals(7, bob.getLevel());
        assertFalse(bob.getAllowFlight());

        // arena() left Alex at x 0.5, so the lobby is set there and leaving now moves Bob to it.
        run(alex, "kbffa setlobby");
        run(bob, "kbffa join");
        run(bob, "kbffa leave");
        assertEquals(0.5, bob.getLocation().getX());
        run(bob, "kbffa leave");
        assertEquals(List.of("You joined the map: desert", "You left the game.", "You're not in game!"), said("Bob"));
    }

    @Test
    void joinIsRefusedWithoutAReadyMapAndToTheConsole() {
        run(console(), "kbffa join");
        assertEquals(List.of("This command can be used only by player!"), said("console"));
        run(bob, "kbffa join");
        // setvoid alone creates a forest entry that has no spawn or box. After the reload, join
        // picks it and refuses it as not set up.
        run(alex, "kbffa setvoid forest");
        run(console(), "kbffa reload");
        run(bob, "kbffa join");
        // The forest section is removed from config without a reload, which produces a different
        // refusal.
        plugin.getConfig().set("arenas.forest", null);
        run(bob, "kbffa join");
        assertEquals(List.of("No map is set up yet.", "Map isn't setup", "This map does not exists!"), said("Bob"));
        assertFalse(plugin.getArenaManager().isInGame(bob));
    }

    @Test
    void voidDeathAfterAHitGivesTheHitterAKill() {
        bothInDesert();
        knockBobOff();
        assertEquals(List.of("You got 1 ender pearl(s) for the kill.", "sound ENTITY_EXPERIENCE_ORB_PICKUP",
                "Bob was knocked into the void by Alex."), said("Alex"));
        // The kill adds one ender pearl to slot 4, which goes from 1 to 2. Bob respawns at z 100
        // with a fresh kit, including the arrow in slot 3.
        assertEquals(2, alex.getInventory().getItem(4).getAmount());
        assertEquals(1, plugin.getArenaManager().getKills(alex));
        assertEquals(100, bob.getLocation().getZ());
        assertEquals(Material.ARROW, type(bob, 3));
    }

    @Test
    void voidDeathWithoutAValidHitIsAPlainDeath() {
        bothInDesert();
        // Bob's first fall has no hit before it, so it is a plain death.
        bob.move(100, 50, 110);
        // With an expiry of 0 seconds, the hit inside knockBobOff is already stale when Bob falls.
        // This gives two plain deaths and no kill.
        plugin.getConfig().set("game.last-hit-expire-seconds", 0);
        knockBobOff();
        assertEquals(List.of("Bob fell into the void.", "Bob fell into the void."), said("Alex"));
        assertEquals(0, plugin.getArenaManager().getKills(alex));
        assertEquals(2, plugin.getArenaManager().getDeaths(bob));
    }

    @Test
    void streakIsAnnouncedFromTheMinimumWithFlames() {
        bothInDesert();
        knockBobOff();
        knockBobOff();
        // Kills 1 and 2 spawn no flames.
        assertFalse(server.getOutput().stream().anyMatch(l -> l.startsWith("particle FLAME")));
        // The third kill is the first one announced and the first to spawn 20 flame particles, so
        // streaks start at 3 here.
        knockBobOff();
        assertTrue(said("Bob").contains("Alex is on a kill streak of 3!"));
        assertTrue(server.getOutput().stream().anyMatch(l -> l.startsWith("particle FLAME x20")));
    }

    @Test
    void hitsDealNoDamageAndSpawnProtectionBlocksCombat() {
        bothInDesert();
        // Bob is at z 104, inside spawn protection. Two hits on him produce a single warning line.
        bob.move(100, 64, 104);
        alex.hit(bob);
        alex.hit(bob);
        assertEquals(List.of("You cannot fight in spawn protection!"), said("Alex"));
        bob.move(100, 64, 110);
        // Alex attacks from z 102, inside protection. No warning is sent, and Bob's fall
        // afterwards is not credited to Alex.
        alex.move(100, 64, 102);
        alex.hit(bob);
        bob.move(100, 45, 110);
        assertEquals(List.of("Bob fell into the void."), said("Alex"));

        // Bob shoots from spawn, where he respawned. The shot is refused and his arrow stays in
        // slot 3.
        bob.getInventory().setHeldItemSlot(1);
        bob.shoot(alex);
        assertEquals(List.of("Bob fell into the void.", "You cannot shoot in spawn protection!"), said("Bob"));
        assertEquals(Material.ARROW, type(bob, 3));
        alex.move(100, 64, 108);
        bob.move(100, 64, 110);
        alex.hit(bob);
        // A hit outside protection does no damage, so health stays 20, but Alex is recorded as the
        // last hitter.
        assertEquals(20, bob.getHealth());
        assertEquals(alex.getUniqueId(), plugin.getArenaManager().getLastHit(bob));
    }

    @Test
    void spawnProtectionIsACylinderAndBuildingStaysInTheBox() {
        bothInDesert();
        bob.getInventory().setHeldItemSlot(2);
        // Expected result "-#-##--": x 106 (6 from spawn) is blocked and x 107 is allowed. Y 68 (4
        // above spawn) is blocked and Y 69 is allowed. The box corner 120, 90, 120 is allowed. x
        // 121 and Y 39 are outside the box spanning 80..120 and 40..90.
        int[][] blocks = {{106, 64, 100}, {107, 64, 100}, {100, 68, 100}, {100, 69, 100}, {120, 90, 120}, {121, 64, 110}, {100, 39, 110}};
        for (int[] b : blocks) bob.place(b[0], b[1], b[2]);
        assertEquals(List.of("You cannot build in spawn protection!", "You cannot build in spawn protection!",
                "You cannot build outside the map desert!", "You cannot build outside the map desert!"), said("Bob"));
        StringBuilder placed = new StringBuilder();
        for (int[] b : blocks) placed.append(server.getWorld("world").getBlockAt(b[0], b[1], b[2]).getType() == Material.AIR ? '-' : '#');
        assertEquals("-#-##--", placed.toString());
    }

    @Test
    void gameRulesBlockHungerDropsPickupsBreakingAndDeathDrops() {
        bothInDesert();
        // Hunger, item drops, pickups and breaking map blocks are all stopped. Only the drop sends
        // a message.
        bob.hunger();
        bob.drop();
        bob.pickup(Material.DIAMOND);
        server.getWorld("world").getBlockAt(100, 63, 110).setType(Material.STONE, true);
        bob.breakBlock(100, 63, 110);
        assertEquals(20, bob.getFoodLevel());
        assertEquals(List.of("You cannot drop items in game!"), said("Bob"));
        assertEquals(Material.STICK, type(bob, 0));
        assertFalse(bob.getInventory().contains(Material.DIAMOND));
        assertEquals(Material.STONE, server.getWorld("world").getBlockAt(100, 63, 110).getType());

        // The kill gives Alex streak 1, so resetting it to 0 on his own death is visible. He also
        // drops nothing and loses no experience.
        knockBobOff();
        alex.setLevel(5);
        alex.die();
        assertTrue(server.getOutput().contains("Alex died, dropping [] and 0 experience"));
        assertEquals(0, plugin.getArenaManager().getStreak(alex));

        run(alex, "kbffa leave");
        // Outside the game, hunger applies again and food drops from 20 to 19.
        alex.hunger();
        assertEquals(19, alex.getFoodLevel());
    }

    @Test
    void sidebarShowsStatsAndTimeLeft() {
        bothInDesert();
        knockBobOff();
        // 20 ticks is one second of the 900-second rotation, so the timer reads 14:59.
        server.tick(20);
        Objective sidebar = alex.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        assertEquals(List.of("Kills: 1", "Deaths: 0", "K/D: 1.0", "Streak: 1", "Players: 2", "Map: desert", "Next map: 14:59"),
                sidebar.getScores().keySet().stream().map(ChatColor::stripColor).toList());

        // Custom lines keep both empty entries and replace a placeholder that stands alone.
        plugin.getConfig().set("scoreboard.lines", List.of("", "&fKills: %kills%", "", "%deaths%"));
        server.tick(20);
        sidebar = alex.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        assertEquals(List.of("", "Kills: 1", "", "0"), sidebar.getScores().keySet().stream().map(ChatColor::stripColor).toList());
    }

    @Test
    void placeholdersResolveForOnlinePlayersOnly() {
        bothInDesert();
        knockBobOff();
        said("Alex");
        // Alex has 1 kill, 0 deaths, streak 1, K/D 1.0 and map desert, and 15:00 remains because
        // no ticks have passed. An unknown placeholder is left unchanged.
        run(alex, "papi parse me %kbffa_kills% %kbffa_deaths% %kbffa_streak% %kbffa_kd% %kbffa_map% %kbffa_time% %kbffa_nope%");
        server.quit(bob);
        // Once Bob is offline, his stat placeholder is empty, but the map still resolves.
        run(alex, "papi parse Bob [%kbffa_deaths%] %kbffa_map%");
        assertEquals(List.of("1 0 1 1.0 desert 15:00 %kbffa_nope%", "[] desert"), said("Alex"));
    }

    @Test
    void kdIsTheKillsWithoutDeathsAndARoundedRatioWithThem() {
        bothInDesert();
        knockBobOff();
        // Two kills and no deaths give a K/D of 2.0, equal to the kill count.
        knockBobOff();
        run(alex, "papi parse me %kbffa_kd%");
        // Three falls give 2/3 = 0.666…, which is shown as 0.67. The filter drops death broadcasts
        // because they contain spaces.
        for (int i = 0; i < 3; i++) alex.move(100, 45, 110);
        run(alex, "papi parse me %kbffa_kd%");
        assertEquals(List.of("2.0", "0.67"), said("Alex").stream().filter(l -> !l.contains(" ")).toList());
    }
}
