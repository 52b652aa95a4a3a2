/* Stand-in for the Bukkit API: the particles that the plugin and its config name. */
package org.bukkit;

public enum Particle {
    FLAME, CLOUD, BLOCK
}
