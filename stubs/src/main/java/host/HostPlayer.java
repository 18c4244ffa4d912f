// Stand-in for the server's player: prints, led by the player's name, everything the player would see.
package host;

import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public final class HostPlayer implements Player {
    private final HostServer server;
    private final String name;
    private final UUID id;
    /**
     * Has 36 slots, whereas a Bukkit player inventory reports 41, counting armour and the off
     * hand.
     */
    private final HostInventory inventory = new HostInventory(null, 36, null);
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            show("[" + position.name().toLowerCase().replace('_', ' ') + "] " + BaseComponent.toPlainText(components));
        }
    };
    private InventoryView view;
    boolean online;
    boolean played;
    boolean op;
    boolean sneaking;
    Location location;

    HostPlayer(HostServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    void show(String text) {
        server.print(name + ": " + ChatColor.stripColor(text));
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPlayedBefore() {
        return played;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission follows op status here, whereas Bukkit consults attachments and each
        // permission's default, so some hold for non-ops.
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setVelocity(Vector velocity) {
        show("[pushed] " + velocity);
    }

    @Override
    public boolean teleport(Location to) {
        // No teleport event is fired, unlike Bukkit.
        location = to.clone();
        show("[teleported] " + to);
        return true;
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        show("[sound] " + sound);
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        show("[particle] " + particle + " x" + count + " at " + at);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("[title] " + title + " / " + subtitle);
    }

    @Override
    public boolean performCommand(String command) {
        server.print(name + " issued server command: /" + command);
        return server.dispatchCommand(this, command);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        ((HostInventory) inventory).changed = true;
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return HostPlayer.this;
            }
        };
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Gives null when no menu is open, whereas Bukkit returns the player's own crafting view.
        return view;
    }

    @Override
    public void closeInventory() {
        // No inventory close event is fired, unlike Bukkit.
        if (view == null) return;
        view = null;
        show("[menu closed]");
    }
}
