/* Stand-in for the Bukkit API: an entity draws a bow; cancelling keeps the arrow. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityShootBowEvent extends EntityEvent {
    private final Entity projectile;

    public EntityShootBowEvent(Entity shooter, Entity projectile) {
        super(shooter);
        this.projectile = projectile;
    }

    public Entity getProjectile() { return projectile; }
}
