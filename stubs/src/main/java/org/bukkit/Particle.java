// Stand-in for the Spigot API's particles: those that the plugin and its settings name.
package org.bukkit;

public enum Particle {
    VILLAGER_HAPPY, ENCHANTMENT_TABLE, END_ROD, PORTAL
}
