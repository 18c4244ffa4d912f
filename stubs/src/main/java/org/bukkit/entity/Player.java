// Stand-in for the Spigot API's player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Player extends HumanEntity, OfflinePlayer {
    Location getLocation();

    World getWorld();

    boolean isSneaking();

    void setVelocity(Vector velocity);

    boolean teleport(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    boolean performCommand(String command);

    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            // This throws, so an action-bar message fails, unlike Spigot, which delivers the
            // components at the given position.
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
