// Stand-in for ProtectionStones 2.10's region: a WorldGuard region with its protection block where its id says.
package dev.espi.protectionstones;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.ArrayList;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public abstract class PSRegion {
    private final World world;
    private final ProtectedRegion wgregion;

    PSRegion(World world, ProtectedRegion wgregion) {
        this.world = world;
        this.wgregion = wgregion;
    }

    public static PSRegion fromLocation(Location l) {
        BlockVector3 at = BlockVector3.at(l.getBlockX(), l.getBlockY(), l.getBlockZ());
        for (ProtectedRegion r : ProtectionStones.regions(l.getWorld()).getRegions().values()) {
            PSRegion region = r.contains(at) ? fromWGRegion(l.getWorld(), r) : null;
            if (region != null) return region;
        }
        return null;
    }

    public static PSRegion fromWGRegion(World w, ProtectedRegion r) {
        return r.getFlag(ProtectionStones.BLOCK) == null ? null : new PSRegion(w, r) {
        };
    }

    public String getId() {
        return wgregion.getId();
    }

    public String getName() {
        return wgregion.getFlag(ProtectionStones.NAME);
    }

    public World getWorld() {
        return world;
    }

    public ProtectedRegion getWGRegion() {
        return wgregion;
    }

    public boolean isOwner(UUID uuid) {
        return wgregion.getOwners().contains(uuid);
    }

    public boolean isMember(UUID uuid) {
        return wgregion.getMembers().contains(uuid);
    }

    public ArrayList<UUID> getOwners() {
        return new ArrayList<>(wgregion.getOwners().getUniqueIds());
    }

    public ArrayList<UUID> getMembers() {
        return new ArrayList<>(wgregion.getMembers().getUniqueIds());
    }

    public Block getProtectBlock() {
        String[] c = getId().substring(2).split("[xyz]");
        return world.getBlockAt(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
    }

    public boolean isHidden() {
        return getProtectBlock().getType() != wgregion.getFlag(ProtectionStones.BLOCK);
    }

    public Location getHome() {
        // Always the spot above the block's centre, whereas ProtectionStones uses a home point
        // stored with the region and set by /ps sethome.
        return getProtectBlock().getLocation().add(0.5, 1, 0.5);
    }
}
