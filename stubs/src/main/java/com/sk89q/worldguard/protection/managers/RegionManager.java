// Stand-in for WorldGuard 7's regions of one world, kept in memory.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    public boolean hasRegion(String id) {
        return regions.containsKey(id.toLowerCase(Locale.ROOT));
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id.toLowerCase(Locale.ROOT));
    }

    public Set<ProtectedRegion> removeRegion(String id) {
        ProtectedRegion removed = regions.remove(id.toLowerCase(Locale.ROOT));
        return removed == null ? Set.of() : Set.of(removed);
    }

    /**
     * Does nothing here, whereas WorldGuard's manager writes pending region changes to its
     * storage.
     */
    public void saveChanges() {
    }
}
