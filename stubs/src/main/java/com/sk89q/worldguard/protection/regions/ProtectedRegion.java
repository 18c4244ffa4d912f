// Stand-in for WorldGuard 7's region: id, owners, members and flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ProtectedRegion {
    private final String id;
    private final DefaultDomain owners = new DefaultDomain();
    private final DefaultDomain members = new DefaultDomain();
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    protected ProtectedRegion(String id) {
        // The id is lowercased but never checked, whereas WorldGuard throws for ids with
        // characters outside its allowed set.
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }

    public abstract boolean contains(BlockVector3 position);
}
