// Stand-in for the server's inventories: a menu with its holder and title, or a player's own with a main hand.
package host;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class HostInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    /**
     * The main hand is kept apart from the slots, whereas in Bukkit it is the held hotbar slot, so
     * setItem on that slot changes it too.
     */
    private ItemStack mainHand = new ItemStack(org.bukkit.Material.AIR);
    boolean changed;

    HostInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
        changed = true;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }

    void show(HostPlayer viewer) {
        changed = false;
        viewer.show("[menu] " + title + " (" + items.length + " slots)");
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].getType().isAir()) continue;
            HostMeta meta = (HostMeta) items[i].getItemMeta();
            String owner = meta.getOwningPlayer() == null ? "" : " head of " + meta.getOwningPlayer().getName();
            viewer.show("  " + i + " " + items[i].getType() + owner + " \"" + meta.getDisplayName() + "\""
                    + (meta.getLore().isEmpty() ? "" : " | " + String.join(" | ", meta.getLore())));
        }
    }
}
