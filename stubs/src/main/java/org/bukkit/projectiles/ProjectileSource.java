/* Stand-in for the Bukkit API: whatever can shoot a projectile. */
package org.bukkit.projectiles;

public interface ProjectileSource {
}
