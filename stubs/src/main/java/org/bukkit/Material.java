// Stand-in for the Spigot API's materials: those that the plugin and its menu files name, and a few protection blocks.
package org.bukkit;

public enum Material {
    AIR, STONE, BEDROCK, DIAMOND_BLOCK, EMERALD_BLOCK, GOLD_BLOCK, IRON_BLOCK, PLAYER_HEAD, ZOMBIE_HEAD,
    CREEPER_HEAD, WITHER_SKELETON_SKULL, ARROW, BOOK, PAPER, BARRIER, COMPASS, NAME_TAG, OAK_SIGN, OAK_DOOR,
    GOLDEN_HELMET, IRON_BARS, ENDER_EYE, ENDER_PEARL, BLAZE_POWDER, TNT, LAVA_BUCKET, FLINT_AND_STEEL, IRON_SWORD,
    FEATHER, LEVER, CHEST, SADDLE, HOPPER, EMERALD, GOLD_INGOT, GRAY_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
