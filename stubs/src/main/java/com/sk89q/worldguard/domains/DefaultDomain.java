// Stand-in for WorldGuard 7's set of a region's owners or members.
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {
    private final Set<UUID> uniqueIds = new LinkedHashSet<>();
    private final Set<String> players = new LinkedHashSet<>();

    public void addPlayer(UUID uniqueId) {
        uniqueIds.add(uniqueId);
    }

    public void removePlayer(UUID uniqueId) {
        uniqueIds.remove(uniqueId);
    }

    public boolean contains(UUID uniqueId) {
        return uniqueIds.contains(uniqueId);
    }

    public Set<UUID> getUniqueIds() {
        return uniqueIds;
    }

    /**
     * No method here adds names, so this stays empty, unlike WorldGuard.
     */
    public Set<String> getPlayers() {
        return players;
    }
}
