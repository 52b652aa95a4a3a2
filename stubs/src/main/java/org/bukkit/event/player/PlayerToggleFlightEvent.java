/* Stand-in for the Bukkit API: a player who may fly presses jump in mid-air; cancelling keeps them from flying. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleFlightEvent extends PlayerEvent {
    private final boolean flying;

    public PlayerToggleFlightEvent(Player player, boolean flying) {
        super(player);
        this.flying = flying;
    }

    public boolean isFlying() { return flying; }
}
