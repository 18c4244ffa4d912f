// Stand-in for the Spigot API's listener mark.
package org.bukkit.event;

public interface Listener {
}
