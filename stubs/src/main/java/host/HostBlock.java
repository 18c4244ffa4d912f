// Stand-in for the server's block: a position in a world whose type the world keeps.
package host;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class HostBlock implements Block {
    private final HostWorld world;
    private final int x;
    private final int y;
    private final int z;

    HostBlock(HostWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    @Override
    public void setType(Material type) {
        // Only stores the type, whereas Bukkit's setType also applies physics updates to
        // neighbouring blocks.
        world.blocks.put(x + "," + y + "," + z, type);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
