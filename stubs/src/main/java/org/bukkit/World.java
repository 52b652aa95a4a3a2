/*
 * Stand-in for the Bukkit API: a world of blocks, all air until something is set. Particles and
 * sounds are printed on the server's output.
 */
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final Server server;
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    /** The same Block object is handed out for a position every time. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        server.print("particle " + particle + " x" + count + " at " + location + (data != null ? " " + data : ""));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("sound " + sound + " at " + location);
    }
}
