// Stand-in for ProtectionStones 2.10's event of a protection removed by a player.
package dev.espi.protectionstones.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PSRemoveEvent extends Event {
    private final Player player;

    public PSRemoveEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
