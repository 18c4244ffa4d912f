/*
 * Tags a menu inventory with what it shows: the menu type, the region, an optional custom block
 * and target player, and the current page, starting at 1. Code can recognise plugin menus by this
 * holder and read their context from it. The page is the only value that can change after
 * construction.
 */
package jn.willfrydev;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class PsMenuHolder implements InventoryHolder {
    
    private final String menuType;
    private final String regionId;
    private final String customBlock;
    private final String targetPlayer;
    private int page = 1;

    public PsMenuHolder(String menuType, String regionId, String customBlock, String targetPlayer) {
        this.menuType = menuType;
        this.regionId = regionId;
        this.customBlock = customBlock;
        this.targetPlayer = targetPlayer;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getRegionId() {
        return regionId;
    }
    
    public String getCustomBlock() {
        return customBlock;
    }

    public String getTargetPlayer() {
        return targetPlayer;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public Inventory getInventory() { return null; }
}
