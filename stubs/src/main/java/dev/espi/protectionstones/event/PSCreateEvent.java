// Stand-in for ProtectionStones 2.10's event of a protection placed by a player.
package dev.espi.protectionstones.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PSCreateEvent extends Event {
    private final Player player;

    public PSCreateEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
