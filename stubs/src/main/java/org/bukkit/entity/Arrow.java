/* Stand-in for the Bukkit API: an arrow shot from a bow. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Arrow extends AbstractArrow {
    public Arrow(Location location, ProjectileSource shooter) {
        super(location, shooter);
    }
}
