/* Stand-in for the Bukkit API: an arrow, which may be allowed to be picked up again. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public abstract class AbstractArrow extends Projectile {
    public enum PickupStatus {
        DISALLOWED, ALLOWED
    }

    private PickupStatus pickupStatus = PickupStatus.ALLOWED;

    protected AbstractArrow(Location location, ProjectileSource shooter) {
        super(location, shooter);
    }

    public PickupStatus getPickupStatus() { return pickupStatus; }

    public void setPickupStatus(PickupStatus status) { pickupStatus = status; }
}
