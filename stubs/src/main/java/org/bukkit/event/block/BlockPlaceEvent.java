/* Stand-in for the Bukkit API: a player has placed a block from the stack in hand; cancelling undoes it. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent {
    private final ItemStack itemInHand;

    public BlockPlaceEvent(Block placedBlock, ItemStack itemInHand, Player player) {
        super(placedBlock, player);
        this.itemInHand = itemInHand;
    }

    /** The stack in the player's hand itself, so changing it changes the inventory. */
    public ItemStack getItemInHand() { return itemInHand; }
}
