/* Stand-in for the Bukkit API: an entity picks up an item; cancelling leaves it on the ground. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityPickupItemEvent extends EntityEvent {
    public EntityPickupItemEvent(Entity entity) {
        super(entity);
    }
}
