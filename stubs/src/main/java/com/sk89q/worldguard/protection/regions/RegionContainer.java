// Stand-in for WorldGuard 7's container of each world's regions.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class RegionContainer {
    private final Map<org.bukkit.World, RegionManager> managers = new WeakHashMap<>();

    public RegionManager get(World world) {
        // Makes an empty manager on first use, whereas WorldGuard can return null.
        return managers.computeIfAbsent(((BukkitWorld) world).getWorld(), w -> new RegionManager());
    }
}
