/* Stand-in for the Bukkit API: a player dies; handlers may change the drops and the dropped experience. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private int droppedExp;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp) {
        super(player);
        this.drops = drops;
        this.droppedExp = droppedExp;
    }

    @Override
    public Player getEntity() { return (Player) entity; }

    public List<ItemStack> getDrops() { return drops; }

    public int getDroppedExp() { return droppedExp; }

    public void setDroppedExp(int exp) { droppedExp = exp; }
}
