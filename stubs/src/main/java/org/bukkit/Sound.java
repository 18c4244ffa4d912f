// Stand-in for the Spigot API's sounds: those that the plugin and its settings name.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, BLOCK_CHEST_OPEN, UI_BUTTON_CLICK, ENTITY_ENDERMAN_TELEPORT
}
