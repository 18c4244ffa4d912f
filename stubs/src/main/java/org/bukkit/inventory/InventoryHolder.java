// Stand-in for the Spigot API's inventory holder.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
