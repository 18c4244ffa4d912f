// Stand-in for the server's world: the blocks placed in it, and particles shown to the players there.
package host;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

final class HostWorld implements World {
    private final HostServer server;
    private final String name;
    final Map<String, Material> blocks = new HashMap<>();

    HostWorld(HostServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new HostBlock(this, x, y, z);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        // This reaches every online player in this world at any distance; the server skips players
        // beyond particle range.
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) p.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        }
    }
}
