// Stand-in for the Spigot API's scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
