// Stand-in for the Spigot API's world.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * Declares only a small part of Bukkit's World interface.
 */
public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);
}
