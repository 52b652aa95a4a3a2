/* Stand-in for the Bukkit API: one block of a world, with the lines it holds when it is a sign. */
package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    final String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public Material getType() { return type; }

    /** Physics is not simulated, so applyPhysics changes nothing; a new type wipes sign lines. */
    public void setType(Material type, boolean applyPhysics) {
        if (type != this.type) Arrays.fill(lines, "");
        this.type = type;
    }

    public Location getLocation() { return new Location(world, x, y, z); }

    public BlockState getState() {
        return type.name().endsWith("_SIGN") ? new Sign(this) : new BlockState(this);
    }

    public BlockData getBlockData() { return new BlockData(type); }
}
