// Stand-in for the Spigot API's click in an inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        super(view);
        this.slot = slot;
        this.click = click;
    }

    public ClickType getClick() {
        return click;
    }

    public int getSlot() {
        return slot;
    }

    public Inventory getClickedInventory() {
        // Unlike Spigot, a click in the player's lower inventory gives null here, not that
        // inventory.
        return slot >= 0 && slot < getView().getTopInventory().getSize() ? getView().getTopInventory() : null;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(slot);
    }
}
