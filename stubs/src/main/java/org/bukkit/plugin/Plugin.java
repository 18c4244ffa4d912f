// Stand-in for the Spigot API's plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
