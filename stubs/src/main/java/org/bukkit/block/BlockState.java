/* Stand-in for the Bukkit API: a captured state of a block, written back by update(). */
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean update() {
        return true;
    }
}
