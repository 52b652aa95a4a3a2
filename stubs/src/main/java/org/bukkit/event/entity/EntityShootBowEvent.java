/* Stand-in for the Bukkit API: an entity draws a bow; cancelling keeps the arrow. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent {
    private final ItemStack bow;
    private final Entity projectile;

    public EntityShootBowEvent(Entity shooter, ItemStack bow, Entity projectile) {
        super(shooter);
        this.bow = bow;
        this.projectile = projectile;
    }

    public ItemStack getBow() { return bow; }

    public Entity getProjectile() { return projectile; }
}
