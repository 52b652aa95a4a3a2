/* Stand-in for the Bukkit API: something in a world with a location and a velocity. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public abstract class Entity {
    private final UUID uniqueId;
    protected Location location;
    /** Set by teleport, so a move that a handler answered with a teleport is not applied after it. */
    protected boolean teleported;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private int fireTicks;

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uniqueId; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location target) {
        location = target.clone();
        teleported = true;
        return true;
    }

    public Vector getVelocity() { return velocity; }

    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    public void setFallDistance(float distance) { fallDistance = distance; }

    public void setFireTicks(int ticks) { fireTicks = ticks; }

    /** Nothing in this stand-in makes an entity invulnerable. */
    public boolean isInvulnerable() { return false; }
}
