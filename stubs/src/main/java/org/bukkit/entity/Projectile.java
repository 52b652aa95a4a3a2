/* Stand-in for the Bukkit API: a projectile and whoever shot it. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public abstract class Projectile extends Entity {
    private final ProjectileSource shooter;

    protected Projectile(Location location, ProjectileSource shooter) {
        super(UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
