// Stand-in for the Spigot API's item stack.
package org.bukkit.inventory;

import host.HostMeta;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        meta = type.isAir() ? null : new HostMeta();
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        // Returns the live meta, unlike Spigot, which hands back a copy that only takes effect
        // through setItemMeta.
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }
}
