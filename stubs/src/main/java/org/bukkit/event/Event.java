// Stand-in for the Spigot API's event.
package org.bukkit.event;

public abstract class Event {
}
