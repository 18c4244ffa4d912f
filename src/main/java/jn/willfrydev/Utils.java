package jn.willfrydev;

import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Text and item helpers shared by the menus, commands and listeners.
 */
public final class Utils {

    private static final Pattern HEX = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private Utils() {
    }

    /**
     * Turns &#RRGGBB hex colours and & codes into the server's colours.
     */
    public static String color(String text) {
        String hex = HEX.matcher(text).replaceAll(m -> ChatColor.of("#" + m.group(1)).toString());
        return ChatColor.translateAlternateColorCodes('&', hex);
    }

    /**
     * Fills PlaceholderAPI placeholders first when PlaceholderAPI is enabled, then colours.
     */
    public static String colorPapi(Player player, String text) {
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return color(text);
    }

    public static String format(String text) {
        return color(text);
    }

    public static String formatPapi(Player player, String text) {
        return colorPapi(player, text);
    }

    public static void sendActionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(colorPapi(player, text)));
    }

    /**
     * An unknown material name gives STONE.
     */
    public static ItemStack createItem(String material) {
        Material mat = Material.getMaterial(material.toUpperCase());
        return new ItemStack(mat != null ? mat : Material.STONE);
    }
}
