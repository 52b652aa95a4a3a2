/* Stand-in for the Bukkit API: the sounds that the plugin and its config name. */
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_FLAP, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_BAT_TAKEOFF, BLOCK_SAND_BREAK
}
