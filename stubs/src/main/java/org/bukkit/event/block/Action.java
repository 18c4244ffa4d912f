// Stand-in for the Spigot API's interaction kinds.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
