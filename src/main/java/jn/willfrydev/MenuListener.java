/*
 * Builds and drives chest-style menus for ProtectionStones regions, opened by right-clicking a
 * protection block and steered by clicks inside them. Each menu reads its title, size, items,
 * filler and actions from its own YAML config obtained from the plugin. Every inventory is created
 * with a PsMenuHolder that records the menu type, region id, block material name and target
 * player. The click handler reads that holder back to pick the same config and to run the slot's
 * semicolon-separated action string, which can open further menus. State shared across calls lives
 * in the per-player filter map and in the plugin's data config, which stores per-region block
 * material, particle toggle and banned UUID lists. The region list and player list menus gather
 * data on an async task and then touch the inventory on the main thread.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import dev.espi.protectionstones.PSRegion;
import dev.espi.protectionstones.ProtectionStones;
import dev.espi.protectionstones.event.PSCreateEvent;
import dev.espi.protectionstones.event.PSRemoveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Listens to five events: ProtectionStones region creation and removal, block right-clicks, and
 * inventory drags and clicks. The public open methods are also called from its own action runner
 * and delayed tasks.
 */
public class MenuListener implements Listener {

    /**
     * Supplies every menu config, the data config and saveData, the cooldown check and the
     * renaming map, so all reads here go through it.
     */
    private final xPsMenu plugin;

    /**
     * Region-list filter per player UUID, holding ALL, OWNER or MEMBER. A missing entry reads as
     * ALL. Only [CHANGE_FILTER] writes it, and openRegionList reads it when it builds lore and
     * picks regions.
     */
    private final HashMap<UUID, String> listFilters = new HashMap<>();

    public MenuListener(xPsMenu plugin) {
        this.plugin = plugin;
    }

    /**
     * The sound name is read from the main config at the given path. Null, empty or "none" in any
     * case means silence. Otherwise the name is upper-cased and looked up in the Sound enum, and
     * an unknown name throws IllegalArgumentException, which is dropped, so a bad config entry
     * gives no sound and no error. Volume is fixed at 0.3 and pitch at 1.
     */
    private void playSoundSafe(Player player, String path) {
        String soundName = plugin.getConfig().getString(path);
        if (soundName != null && !soundName.isEmpty() && !soundName.equalsIgnoreCase("none")) {
            try {
                player.playSound(player.getLocation(), Sound.valueOf(soundName.toUpperCase()), 0.3f, 1f);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Works like the sound helper, but looks the name up in the Particle enum. It spawns count
     * particles one block above the player's feet, spread 0.5 on each axis with speed 0.1. Callers
     * pass 15 when a menu opens and 50 when a teleport happens.
     */
    private void spawnParticleSafe(Player player, String path, int count) {
        String particleName = plugin.getConfig().getString(path);
        if (particleName != null && !particleName.isEmpty() && !particleName.equalsIgnoreCase("none")) {
            try {
                player.getWorld().spawnParticle(Particle.valueOf(particleName.toUpperCase()), player.getLocation().add(0, 1, 0), count, 0.5, 0.5, 0.5, 0.1);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Turns one region flag into display text for lore placeholders. The name goes through
     * WorldGuard's fuzzy flag match. An unknown name or an unset value gives the flag-default
     * message. A value whose text is ALLOW or DENY, in any case, gives the allow or deny message.
     * Any other value, such as a string flag, is shown in yellow as its own text.
     */
    private String getFlagState(ProtectedRegion pr, String flagName) {
        Flag<?> wgFlag = Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), flagName);
        if (wgFlag != null) {
            Object val = pr.getFlag(wgFlag);
            if (val == null) return plugin.getConfig().getString("messages.flag-default", "&7Por defecto ⚬");
            if (val.toString().equalsIgnoreCase("ALLOW")) return plugin.getConfig().getString("messages.flag-allow", "&aPermitido ✔");
            if (val.toString().equalsIgnoreCase("DENY")) return plugin.getConfig().getString("messages.flag-deny", "&cNo permitido ✘");
            return "&e" + val.toString();
        }
        return plugin.getConfig().getString("messages.flag-default", "&7Por defecto ⚬");
    }

    /**
     * Sends the configured region-created message to the creating player. An empty or missing
     * message sends nothing, and events without a player are skipped.
     */
    @EventHandler
    public void onRegionCreate(PSCreateEvent event) {
        Player player = event.getPlayer();
        if (player != null) {
            String msg = plugin.getConfig().getString("messages.region-created", "");
            if (!msg.isEmpty()) player.sendMessage(Utils.formatPapi(player, msg));
        }
    }

    /**
     * Same as creation, using the region-removed message.
     */
    @EventHandler
    public void onRegionRemove(PSRemoveEvent event) {
        Player player = event.getPlayer();
        if (player != null) {
            String msg = plugin.getConfig().getString("messages.region-removed", "");
            if (!msg.isEmpty()) player.sendMessage(Utils.formatPapi(player, msg));
        }
    }

    /**
     * Entry point for the main menu. Only right-clicks on a block count. The player must be
     * sneaking, or have an empty main hand while bedrock-support is on (it defaults to true). Only
     * the region's owners get the menu.
     */
    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            boolean sneaking = player.isSneaking();
            boolean bedrockSupport = plugin.getConfig().getBoolean("bedrock-support", true);
            boolean emptyHand = player.getInventory().getItemInMainHand().getType().isAir();

            // Worked cases: a sneaking player always passes. A standing player passes only with an
            // empty hand and bedrock-support on. A standing player holding an item, or any
            // standing player with bedrock-support off, is returned here before anything is
            // cancelled.
            if (!sneaking && !(bedrockSupport && emptyHand)) return;

            Block block = event.getClickedBlock();
            if (block == null) return;

            if (ProtectionStones.isProtectBlock(block)) {
                // Cancelled before the cooldown check, so a protection block that passed the gate
                // never gets its normal interaction, even when the cooldown then stops the menu.
                event.setCancelled(true);

                // When plugin.checkCooldown returns false, nothing more happens: no message, no
                // sound.
                if (!plugin.checkCooldown(player)) return;

                // A protection block with no region at its location is ignored silently.
                PSRegion region = PSRegion.fromLocation(block.getLocation());
                if (region != null) {
                    if (region.isOwner(player.getUniqueId())) {
                        // Stores the clicked block's material under regions.<id>.material and
                        // saves at once. Later menus for this region, and its entry in the region
                        // list, read that value back to show the same block.
                        plugin.getDataConfig().set("regions." + region.getId() + ".material", block.getType().name());
                        plugin.saveData();
                        openMenu(player, "gui", region.getId(), block.getType().name());
                    } else {
                        // Any player who is not an owner, members included, gets the no-access
                        // message and the error sound.
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.no-access")));
                        playSoundSafe(player, "sounds.error");
                    }
                }
            }
        }
    }

    /**
     * The string "null" is a marker that makes the full overload look up the region's stored block
     * material.
     */
    public void openMenu(Player player, String menuType, String regionName) {
        openMenu(player, menuType, regionName, "null");
    }

    /**
     * Resolves one config from menuType, then gathers the region values that placeholders need:
     * alias, hidden status, particle status and flag states. It builds the inventory with a
     * PsMenuHolder, places each numbered item from menu.items, clears unused inner slots for the
     * main gui, applies the filler, and opens it. An unknown menuType opens nothing.
     */
    public void openMenu(Player player, String menuType, String regionName, String customBlockStr) {
        FileConfiguration configToUse = null;

        // Plain names match exactly. players_* needs the word owners, members or banned somewhere
        // in it, and manage_* and online_add_* only need the prefix. For example, "players_owners"
        // maps to the owners config, while "players_x" leaves the config null.
        switch (menuType) {
            case "gui": configToUse = plugin.getGuiConfig(); break;
            case "flags": configToUse = plugin.getFlagsConfig(); break;
            case "selector": configToUse = plugin.getSelectorConfig(); break;
            case "list": configToUse = plugin.getListConfig(); break;
            default:
                if (menuType.startsWith("players_")) {
                    if (menuType.contains("owners")) configToUse = plugin.getOwnersConfig();
                    else if (menuType.contains("members")) configToUse = plugin.getMembersConfig();
                    else if (menuType.contains("banned")) configToUse = plugin.getBannedConfig();
                }
                else if (menuType.startsWith("manage_")) configToUse = plugin.getManageConfig();
                else if (menuType.startsWith("online_add_")) configToUse = plugin.getOnlinePlayersConfig();
                break;
        }

        // Stops quietly on an unmapped type, so a typo in an [OPEN_MENU] action just does nothing.
        if (configToUse == null) return;

        // "N/A" stands for a missing region. It is also used in data keys, so a lookup such as
        // regions.N/A.material falls back to its default.
        String safeRegionName = (regionName != null && !regionName.isEmpty()) ? regionName : "N/A";

        // A null or "null" block string is replaced by the stored material, or BEDROCK when none
        // is stored.
        if (customBlockStr == null || customBlockStr.equals("null")) {
            customBlockStr = plugin.getDataConfig().getString("regions." + safeRegionName + ".material", "BEDROCK");
        }
        // A name that is not a Material also falls back to BEDROCK. The original string still goes
        // into the holder, so later reopenings repeat the same fallback.
        Material dynamicMat = Material.getMaterial(customBlockStr);
        if (dynamicMat == null) dynamicMat = Material.BEDROCK;

        // These defaults stay in place whenever the region cannot be found or the lookup throws.
        String hiddenStatus = "&7Desconocido";
        String regionAlias = safeRegionName; // Alias soportado
        ProtectedRegion wgRegion = null;

        // The region is looked up only in the player's current world. A region id from another
        // world is not found, so the defaults stay and every %flag_...% placeholder shows the
        // default text. Any exception in this block is dropped for the same result.
        if (!safeRegionName.equals("N/A")) {
            try {
                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                if (rm != null && rm.hasRegion(safeRegionName)) {
                    wgRegion = rm.getRegion(safeRegionName);
                    PSRegion psr = PSRegion.fromWGRegion(player.getWorld(), wgRegion);
                    if (psr != null) {
                        // The hidden state comes from ProtectionStones and is shown with the
                        // status-hidden or status-visible message.
                        hiddenStatus = psr.isHidden() ? plugin.getConfig().getString("messages.status-hidden", "&cOculto ✘") : plugin.getConfig().getString("messages.status-visible", "&aVisible ✔");

                        String psName = psr.getName();
                        // A non-empty ProtectionStones name becomes %region_alias%; otherwise the
                        // alias stays the region id.
                        if (psName != null && !psName.isEmpty()) regionAlias = psName;
                    }
                }
            } catch (Exception ignored) {}
        }

        // The particle toggle is read from the data config, false by default, and shown with the
        // same visible and hidden messages as the hidden status.
        boolean particlesEnabled = plugin.getDataConfig().getBoolean("regions." + safeRegionName + ".particles", false);
        String particlesStatus = particlesEnabled ? plugin.getConfig().getString("messages.status-visible", "&aVisible ✔") : plugin.getConfig().getString("messages.status-hidden", "&cOculto ✘");

        String titleRaw = configToUse.getString("menu.title", "&0Menu");
        // Placeholders are replaced before colorPapi, so the region id and alias can carry color
        // codes into the title.
        String title = Utils.colorPapi(player, titleRaw.replace("%region%", safeRegionName).replace("%region_alias%", regionAlias));

        int rawSize = configToUse.getInt("menu.size", 54);
        // Rounds up to a whole number of 9-slot rows and clamps to 9..54. For example, 50 gives
        // (58/9)*9 = 54, 10 gives 18, 0 gives 9, 100 gives 108 and is clamped to 54. The same
        // formula is used by every menu here.
        int size = Math.max(9, Math.min(54, ((rawSize + 8) / 9) * 9));

        // The holder carries the block string so [OPEN_MENU] and [REFRESH] can pass it on. The
        // target is "none" because this path has no player target.
        Inventory menu = Bukkit.createInventory(new PsMenuHolder(menuType, safeRegionName, customBlockStr, "none"), size, title);

        ConfigurationSection menuItems = configToUse.getConfigurationSection("menu.items");
        if (menuItems != null) {
            // Top-level keys under menu.items are slot numbers. A key that does not parse as an
            // int throws NumberFormatException and that entry is skipped.
            for (String slotStr : menuItems.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(slotStr);
                    String path = "menu.items." + slotStr;

                    String matStr = configToUse.getString(path + ".material", "STONE");
                    ItemStack item;

                    // En el menú GUI, el slot 10 muestra el bloque de la protección.
                    if (menuType.equals("gui") && slotStr.equals("10")) {
                        // The configured material for this slot is ignored, but its name and lore
                        // still apply below.
                        item = new ItemStack(dynamicMat);
                    } else {
                        item = Utils.createItem(matStr);
                    }

                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        String name = configToUse.getString(path + ".name", "");
                        meta.setDisplayName(Utils.colorPapi(player, name.replace("%region%", safeRegionName).replace("%region_alias%", regionAlias)));

                        List<String> lore = configToUse.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for (String line : lore) {
                            // The alias is replaced after %region%. This works because
                            // "%region_alias%" never contains the full token "%region%".
                            String processedLine = line.replace("%region%", safeRegionName)
                                    .replace("%region_alias%", regionAlias)
                                    .replace("%hidden_status%", hiddenStatus)
                                    .replace("%particles_status%", particlesStatus);

                            // Only the twelve flags listed below have placeholders. Any other
                            // %flag_x% token is left as literal text when the region was found.
                            if (wgRegion != null) {
                                // Each lore line runs twelve flag lookups, and each one does a
                                // fuzzy registry match.
                                processedLine = processedLine
                                        .replace("%flag_entry%", getFlagState(wgRegion, "entry"))
                                        .replace("%flag_mob-spawning%", getFlagState(wgRegion, "mob-spawning"))
                                        .replace("%flag_tnt%", getFlagState(wgRegion, "tnt"))
                                        .replace("%flag_wither-damage%", getFlagState(wgRegion, "wither-damage"))
                                        .replace("%flag_lava-flow%", getFlagState(wgRegion, "lava-flow"))
                                        .replace("%flag_fire-spread%", getFlagState(wgRegion, "fire-spread"))
                                        .replace("%flag_creeper-explosion%", getFlagState(wgRegion, "creeper-explosion"))
                                        .replace("%flag_pvp%", getFlagState(wgRegion, "pvp"))
                                        .replace("%flag_fall-damage%", getFlagState(wgRegion, "fall-damage"))
                                        .replace("%flag_interact%", getFlagState(wgRegion, "interact"))
                                        .replace("%flag_chest-access%", getFlagState(wgRegion, "chest-access"))
                                        .replace("%flag_ride%", getFlagState(wgRegion, "ride"));
                            } else {
                                // Without a region, any %flag_...% token made of letters and
                                // hyphens becomes the default flag text. For example, "%flag_pvp%"
                                // and "%flag_foo%" both become that text.
                                processedLine = processedLine.replaceAll("%flag_[a-zA-Z-]+%", plugin.getConfig().getString("messages.flag-default", "&7Por defecto ⚬"));
                            }
                            coloredLore.add(Utils.colorPapi(player, processedLine));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }

                    // Slots at or above the rounded size are dropped, so a key "60" in a 54-slot
                    // menu places nothing.
                    if (slot < size) menu.setItem(slot, item);
                } catch (NumberFormatException e) {
                    // Ignore invalid slots in config
                }
            }
        }

        // These are columns 1 to 7 of rows 1 to 4, the inner area of a 54-slot layout. Only slots
        // inside the menu and without a configured item are touched.
        if (menuType.equals("gui")) {
            int[] emptySlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
            for (int slot : emptySlots) {
                if (slot < size && !configToUse.contains("menu.items." + slot)) {
                    menu.setItem(slot, new ItemStack(Material.AIR));
                }
            }
        }

        // Runs after the items. Auto mode fills only empty slots, but an explicit slot list
        // overwrites whatever is already there.
        applyFiller(menu, configToUse, player);

        player.openInventory(menu);

        // The flags menu opens without the open sound and particles; every other type plays both.
        if (!menuType.equals("flags")) {
            playSoundSafe(player, "sounds.menu-open");
            spawnParticleSafe(player, "particles.menu-open", 15);
        }
    }

    /**
     * Opens the menu for acting on one listed player. The holder type is manage_<roleType>, and
     * targetName is stored so [REMOVE_PLAYER], [BAN_PLAYER] and [BACK_TO_LIST] know whom and which
     * list to use. Unlike openMenu, it fills %target_name% and %target_role% and no region
     * placeholders.
     */
    public void openManageMenu(Player player, String regionId, String targetName, String roleType) {
        FileConfiguration cfg = plugin.getManageConfig();
        if (cfg == null) return;

        // Any roleType other than owners or banned is shown as a member.
        String roleStr = roleType.equals("owners") ? "Dueño" : roleType.equals("banned") ? "Baneado" : "Miembro";

        String titleRaw = cfg.getString("menu.title", "&0Manage");
        String title = Utils.colorPapi(player, titleRaw.replace("%target_name%", targetName));

        int rawSize = cfg.getInt("menu.size", 45);
        int size = Math.max(9, Math.min(54, ((rawSize + 8) / 9) * 9));

        // The block string is "null", so a later [OPEN_MENU] from this menu looks the material up
        // again.
        Inventory inv = Bukkit.createInventory(new PsMenuHolder("manage_" + roleType, regionId, "null", targetName), size, title);

        // Filler goes in first here, so in auto mode it takes every slot and the configured items
        // below overwrite their own slots.
        applyFiller(inv, cfg, player);

        ConfigurationSection items = cfg.getConfigurationSection("menu.items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(key);
                    String path = "menu.items." + key;

                    ItemStack item = Utils.createItem(cfg.getString(path + ".material", "STONE"));
                    Material mat = item.getType();

                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        // A player-head item shows the target's skin, resolved from the stored
                        // name through getOfflinePlayer.
                        if (mat == Material.PLAYER_HEAD) {
                            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                            ((SkullMeta) meta).setOwningPlayer(target);
                        }
                        meta.setDisplayName(Utils.colorPapi(player, cfg.getString(path + ".name", "").replace("%target_name%", targetName)));
                        List<String> lore = cfg.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for (String line : lore) {
                            coloredLore.add(Utils.colorPapi(player, line.replace("%target_name%", targetName).replace("%target_role%", roleStr)));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }
                    // Items outside the menu size are dropped, as in openMenu.
                    if (slot < size) inv.setItem(slot, item);
                } catch (NumberFormatException ignored) {}
            }
        }
        player.openInventory(inv);
        playSoundSafe(player, "sounds.menu-open");
    }

    /**
     * Starts at the first page.
     */
    public void openOnlinePlayersMenu(Player player, String regionId, String actionType) {
        openOnlinePlayersMenu(player, regionId, actionType, 1);
    }

    /**
     * Paginated picker of online players, without the viewer, for adding a member or owner or
     * banning someone. actionType becomes the holder type online_add_<actionType>, and the page is
     * stored in the holder so the arrow clicks can step from it. Heads take the slots left free
     * after the configured items.
     */
    public void openOnlinePlayersMenu(Player player, String regionId, String actionType, int page) {
        FileConfiguration cfg = plugin.getOnlinePlayersConfig();
        if (cfg == null) return;

        String title = Utils.colorPapi(player, cfg.getString("menu.title", "&0Select Player").replace("%page%", String.valueOf(page)));
        int rawSize = cfg.getInt("menu.size", 54);
        int size = Math.max(9, Math.min(54, ((rawSize + 8) / 9) * 9));

        PsMenuHolder holder = new PsMenuHolder("online_add_" + actionType, regionId, "null", "none");
        // The page stored here is the requested one, set before it is clamped below, and the arrow
        // handler adds or subtracts one from it.
        holder.setPage(page);
        Inventory inv = Bukkit.createInventory(holder, size, title);

        // An explicit filler slot list goes in first, so heads skip it. An auto filler goes in
        // last, so it only takes the slots left over.
        if (cfg.contains("menu.filler.slots")) applyFiller(inv, cfg, player);

        ConfigurationSection items = cfg.getConfigurationSection("menu.items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(key);
                    String path = "menu.items." + key;
                    ItemStack item = Utils.createItem(cfg.getString(path + ".material", "STONE"));
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(Utils.colorPapi(player, cfg.getString(path + ".name", "")));
                        List<String> lore = cfg.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for (String line : lore) {
                            coloredLore.add(Utils.colorPapi(player, line));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }
                    if (slot < size) inv.setItem(slot, item);
                } catch (NumberFormatException ignored) {}
            }
        }

        // A copy is taken so the viewer can be removed without touching the server's collection.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        players.remove(player);

        int maxItemsPerPage = 0;
        List<Integer> availableSlots = new ArrayList<>();

        // Free slots are counted after the configured items and a filler slot list are placed.
        // Only slots still null or AIR can hold player heads, save the two arrow slots.
        for (int i = 0; i < size; i++) {
            // Slots size-9 and size-1 are kept for the arrows. For example, a bare 54-slot menu
            // keeps 45 and 53 back and offers 52 head slots.
            if (i != size - 9 && i != size - 1 && (inv.getItem(i) == null || inv.getItem(i).getType() == Material.AIR)) {
                availableSlots.add(i);
                maxItemsPerPage++;
            }
        }

        // For example, 60 players at 52 per page gives ceil(60/52) = 2 pages. With no other
        // players the result is 0, which is raised to 1 so an empty first page still opens.
        int maxPages = (int) Math.ceil((double) players.size() / maxItemsPerPage);
        if (maxPages == 0) maxPages = 1;
        // A page past the end, for example after players logged off, is clamped to the last page.
        if (page > maxPages) page = maxPages;

        // Page 2 at 52 per page gives startIndex 52 and endIndex min(104, 60) = 60, so 8 heads.
        int startIndex = (page - 1) * maxItemsPerPage;
        int endIndex = Math.min(startIndex + maxItemsPerPage, players.size());

        for (int i = startIndex; i < endIndex; i++) {
            Player op = players.get(i);
            // Heads fill the free slots in ascending order: the i-th player on the page goes into
            // the i-th free slot.
            int slot = availableSlots.get(i - startIndex);

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(op);
                // The click handler later strips colors from this head's display name and uses the
                // result as the target player's name. The name template must therefore add only
                // color codes around %player_name%, or the wrong name is used.
                String sanitizedName = ChatColor.stripColor(op.getName());

                String pNameTemplate = cfg.getString("menu.player-item.name", "&#BAFFC9%player_name%");
                meta.setDisplayName(Utils.colorPapi(player, pNameTemplate.replace("%player_name%", sanitizedName)));

                List<String> lore = cfg.getStringList("menu.player-item.lore");
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(Utils.colorPapi(player, line.replace("%player_name%", sanitizedName)));
                }
                meta.setLore(coloredLore);
                head.setItemMeta(meta);
            }
            inv.setItem(slot, head);
        }

        // Both arrow labels are fixed text. The click handler recognizes an arrow by its ARROW
        // material and by "Next" or "Previous" in its stripped name, so these labels and that
        // check must change together.
        if (page > 1) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta meta = prev.getItemMeta();
            meta.setDisplayName(Utils.colorPapi(player, "&e< Previous Page"));
            prev.setItemMeta(meta);
            inv.setItem(size - 9, prev);
        }

        if (page < maxPages) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            meta.setDisplayName(Utils.colorPapi(player, "&eNext Page >"));
            next.setItemMeta(meta);
            inv.setItem(size - 1, next);
        }

        // Auto filler runs last so it only takes the slots that no head or arrow used.
        if (!cfg.contains("menu.filler.slots")) applyFiller(inv, cfg, player);
        player.openInventory(inv);
        playSoundSafe(player, "sounds.menu-open");
    }

    /**
     * Opens the region list at once with its configured items and filter lore. Matching regions
     * are then collected from every world on an async task, and their items are added on the main
     * thread into the inventory the player already has open. The viewer's filter from listFilters
     * picks owned regions, member regions or both.
     */
    public void openRegionList(Player player) {
        String currentFilter = listFilters.getOrDefault(player.getUniqueId(), "ALL");

        FileConfiguration listCfg = plugin.getListConfig();
        if (listCfg == null) return;

        String title = Utils.colorPapi(player, listCfg.getString("menu.title", "&0☀ Tus protecciones [1/1]"));
        int rawSize = listCfg.getInt("menu.size", 54);
        int size = Math.max(9, Math.min(54, ((rawSize + 8) / 9) * 9));

        // Region "N/A" because the list belongs to no single region. The region items carry their
        // own ids instead.
        Inventory inv = Bukkit.createInventory(new PsMenuHolder("list", "N/A", "null", "none"), size, title);

        ConfigurationSection items = listCfg.getConfigurationSection("menu.items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(key);
                    String path = "menu.items." + key;
                    ItemStack item = Utils.createItem(listCfg.getString(path + ".material", "STONE"));
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(Utils.colorPapi(player, listCfg.getString(path + ".name", "")));

                        List<String> lore = listCfg.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();

                        // The three filter placeholders show the current filter with active-format
                        // and the others with inactive-format. For example, with OWNER active,
                        // %filter_owners% becomes active-format with its %filter% set to the
                        // owners text.
                        for (String line : lore) {
                            String activeFormat = plugin.getConfig().getString("filters.active-format", "&a> %filter%");
                            String inactiveFormat = plugin.getConfig().getString("filters.inactive-format", "&8%filter%");
                            String textAll = plugin.getConfig().getString("filters.all", "TODOS");
                            String textMembers = plugin.getConfig().getString("filters.members", "Miembros");
                            String textOwners = plugin.getConfig().getString("filters.owners", "Dueños");

                            line = line.replace("%filter_all%", currentFilter.equals("ALL") ? activeFormat.replace("%filter%", textAll) : inactiveFormat.replace("%filter%", textAll));
                            line = line.replace("%filter_members%", currentFilter.equals("MEMBER") ? activeFormat.replace("%filter%", textMembers) : inactiveFormat.replace("%filter%", textMembers));
                            line = line.replace("%filter_owners%", currentFilter.equals("OWNER") ? activeFormat.replace("%filter%", textOwners) : inactiveFormat.replace("%filter%", textOwners));

                            coloredLore.add(Utils.colorPapi(player, line));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }
                    if (slot < size) inv.setItem(slot, item);
                } catch (NumberFormatException ignored) {}
            }
        }

        player.openInventory(inv);
        playSoundSafe(player, "sounds.menu-open");

        // WorldGuard regions are scanned off the main thread; the inventory is filled later on the
        // main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<PSRegion> myRegions = new ArrayList<>();
            try {
                RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
                for (World w : Bukkit.getWorlds()) {
                    RegionManager rm = container.get(BukkitAdapter.adapt(w));
                    if (rm != null) {
                        for (ProtectedRegion pr : rm.getRegions().values()) {
                            // Only region ids starting with "ps" are considered.
                            if (pr.getId().startsWith("ps")) {
                                // Membership is checked by UUID in each region's owner and member
                                // domains.
                                boolean isOwner = pr.getOwners().contains(player.getUniqueId());
                                boolean isMember = pr.getMembers().contains(player.getUniqueId());

                                boolean match = false;
                                // ALL matches owners or members, OWNER needs ownership, and MEMBER
                                // needs an entry in the member domain. A player listed in both
                                // domains matches every filter.
                                if (currentFilter.equals("ALL") && (isOwner || isMember)) match = true;
                                else if (currentFilter.equals("OWNER") && isOwner) match = true;
                                else if (currentFilter.equals("MEMBER") && isMember) match = true;

                                if (match) {
                                    PSRegion psr = PSRegion.fromWGRegion(w, pr);
                                    if (psr != null) myRegions.add(psr);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // The region items are set on the main thread. The list is only read here, after the
            // async scan has finished adding to it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Items go into the inner columns 1 to 7, starting at slot 10. The bound check
                // comes before the column skip, and reaching column 8 jumps 2 slots to the next
                // row. For size 54 the limit is 43: 16 goes to 17, which becomes 19, and after 43
                // comes 44, which stops the loop, giving 28 regions. Size 27 holds 7 and size 9
                // holds none. Regions beyond that are not shown.
                int slot = 10;
                for (PSRegion r : myRegions) {
                    if (slot > size - 11) break;
                    if (slot % 9 == 8) slot += 2;

                    String matName = plugin.getDataConfig().getString("regions." + r.getId() + ".material", "BEDROCK");
                    // A material set in menu.region-item wins. Otherwise each region shows the
                    // block material stored for it when its menu was opened, or BEDROCK.
                    ItemStack regionItem = Utils.createItem(listCfg.getString("menu.region-item.material", matName));
                    ItemMeta meta = regionItem.getItemMeta();
                    if (meta != null) {
                        String regionAlias = r.getId();
                        String psName = r.getName();
                        if (psName != null && !psName.isEmpty()) regionAlias = psName;

                        String rName = listCfg.getString("menu.region-item.name", "&fProtección &8▸ &#FFB3BA%region%");
                        meta.setDisplayName(Utils.colorPapi(player, rName.replace("%region%", r.getId()).replace("%region_alias%", regionAlias)));

                        List<String> lore = listCfg.getStringList("menu.region-item.lore");
                        List<String> coloredLore = new ArrayList<>();

                        String worldName = r.getWorld() != null ? r.getWorld().getName() : "Desconocido";

                        for (String line : lore) {
                            line = line.replace("%owners%", String.valueOf(r.getOwners().size()));
                            line = line.replace("%members%", String.valueOf(r.getMembers().size()));
                            line = line.replace("%world%", worldName);
                            line = line.replace("%region%", r.getId());
                            line = line.replace("%region_alias%", regionAlias);
                            coloredLore.add(Utils.colorPapi(player, line));
                        }

                        meta.setLore(coloredLore);
                        // The region id is stored in the item's persistent data under this
                        // plugin's "region_id" key. The click handler reads it back to know which
                        // region an item stands for, whatever its display text says.
                        NamespacedKey key = new NamespacedKey(plugin, "region_id");
                        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, r.getId());
                        regionItem.setItemMeta(meta);
                    }
                    inv.setItem(slot, regionItem);
                    slot++;
                }
                // Filler runs only after the region items are in place, so auto mode does not take
                // their slots.
                applyFiller(inv, listCfg, player);
            });
        });
    }

    /**
     * Shows the owners, members or banned players of one region as heads. Any other listType
     * returns without opening anything. The async part collects the alias and players; the
     * main-thread part builds the inventory, places configured items, heads and filler, and opens
     * it.
     */
    public void openPlayersList(Player player, String regionId, String listType) {
        FileConfiguration tempCfg = null;
        if (listType.equals("owners")) tempCfg = plugin.getOwnersConfig();
        else if (listType.equals("members")) tempCfg = plugin.getMembersConfig();
        else if (listType.equals("banned")) tempCfg = plugin.getBannedConfig();

        if (tempCfg == null) return;

        final FileConfiguration cfg = tempCfg;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String regionAlias = regionId;
            List<OfflinePlayer> pList = new ArrayList<>();

            try {
                // The region is looked up in the player's current world. A missing region, or any
                // exception, leaves the list empty and the alias equal to the id.
                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                if (rm != null && rm.hasRegion(regionId)) {
                    ProtectedRegion pr = rm.getRegion(regionId);
                    PSRegion psr = PSRegion.fromWGRegion(player.getWorld(), pr);

                    if (psr != null) {
                        String psName = psr.getName();
                        if (psName != null && !psName.isEmpty()) regionAlias = psName;
                    }

                    // Owners and members come from both the UUID and the name entries of the
                    // WorldGuard domain. Banned players come from this plugin's data list of UUID
                    // strings, where an entry that does not parse as a UUID is skipped.
                    if (listType.equals("owners")) {
                        for (UUID u : pr.getOwners().getUniqueIds()) pList.add(Bukkit.getOfflinePlayer(u));
                        for (String n : pr.getOwners().getPlayers()) pList.add(Bukkit.getOfflinePlayer(n));
                    } else if (listType.equals("members")) {
                        for (UUID u : pr.getMembers().getUniqueIds()) pList.add(Bukkit.getOfflinePlayer(u));
                        for (String n : pr.getMembers().getPlayers()) pList.add(Bukkit.getOfflinePlayer(n));
                    } else if (listType.equals("banned")) {
                        List<String> bList = plugin.getDataConfig().getStringList("regions." + regionId + ".banned");
                        for (String b : bList) {
                            try { pList.add(Bukkit.getOfflinePlayer(UUID.fromString(b))); } catch (Exception ignored) {}
                        }
                    }
                }
            } catch (Exception ignored) {}

            final String finalAlias = regionAlias;

            Bukkit.getScheduler().runTask(plugin, () -> {
                String titleRaw = cfg.getString("menu.title", "&0Lista");
                // %total% is the number of players collected, which can be more than the heads
                // that fit.
                String title = Utils.colorPapi(player, titleRaw.replace("%region%", regionId).replace("%region_alias%", finalAlias).replace("%total%", String.valueOf(pList.size())));

                int rawSize = cfg.getInt("menu.size", 54);
                int size = Math.max(9, Math.min(54, ((rawSize + 8) / 9) * 9));

                // The holder type players_<listType> is how the click handler recognizes head
                // clicks in this menu.
                Inventory inv = Bukkit.createInventory(new PsMenuHolder("players_" + listType, regionId, "null", "none"), size, title);
                // An auto filler waits until after the heads, so that they find free slots.
                if (cfg.contains("menu.filler.slots")) applyFiller(inv, cfg, player);

                ConfigurationSection items = cfg.getConfigurationSection("menu.items");
                if (items != null) {
                    for (String key : items.getKeys(false)) {
                        try {
                            int slot = Integer.parseInt(key);
                            String path = "menu.items." + key;
                            ItemStack item = Utils.createItem(cfg.getString(path + ".material", "STONE"));
                            ItemMeta meta = item.getItemMeta();
                            if (meta != null) {
                                meta.setDisplayName(Utils.colorPapi(player, cfg.getString(path + ".name", "")));
                                List<String> lore = cfg.getStringList(path + ".lore");
                                List<String> coloredLore = new ArrayList<>();
                                for (String line : lore) {
                                    coloredLore.add(Utils.colorPapi(player, line));
                                }
                                meta.setLore(coloredLore);
                                item.setItemMeta(meta);
                            }
                            if (slot < size) inv.setItem(slot, item);
                        } catch (NumberFormatException ignored) {}
                    }
                }

                // Heads go into the first empty or AIR slots scanning from 0, so configured items
                // and an explicit filler slot list are skipped.
                int slot = 0;
                // Role text and color feed %role_name% and %role_color%; any type other than
                // owners or banned uses the member values.
                String roleName = listType.equals("owners") ? "Dueño" : listType.equals("banned") ? "Baneado" : "Miembro";
                String roleColor = listType.equals("owners") ? "&#FFB3BA" : listType.equals("banned") ? "&c" : "&#BAFFC9";

                for (OfflinePlayer op : pList) {
                    while (slot < size && inv.getItem(slot) != null && inv.getItem(slot).getType() != Material.AIR) slot++;
                    // Stops when no free slot is left; any remaining players are not shown.
                    if (slot >= size) break;

                    ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta meta = (SkullMeta) head.getItemMeta();
                    if (meta != null) {
                        meta.setOwningPlayer(op);
                        // Offline players with no known name get a fallback label instead of a
                        // null name.
                        String sanitizedName = ChatColor.stripColor(op.getName() != null ? op.getName() : "Desconocido");

                        String pNameTemplate = cfg.getString("menu.player-item.name", "&#BAFFC9%player_name%");
                        // As in the online picker, the click handler strips colors from this
                        // display name to find the target. The template must keep the plain name,
                        // with %role_color% only adding color.
                        meta.setDisplayName(Utils.colorPapi(player, pNameTemplate.replace("%player_name%", sanitizedName).replace("%role_color%", roleColor)));

                        List<String> defaultLore = new ArrayList<>();
                        defaultLore.add("&8Jugador de la protección");
                        defaultLore.add("");
                        defaultLore.add("&fRol: &7%role_color%%role_name%");
                        defaultLore.add("");
                        defaultLore.add("&e▸ Click para gestionar!");

                        List<String> lore = cfg.getStringList("menu.player-item.lore");
                        // An empty or missing lore list in the config falls back to the built-in
                        // five-line lore.
                        if (lore == null || lore.isEmpty()) lore = defaultLore;

                        List<String> coloredLore = new ArrayList<>();

                        for (String line : lore) {
                            coloredLore.add(Utils.colorPapi(player, line.replace("%player_name%", sanitizedName).replace("%role_name%", roleName).replace("%role_color%", roleColor)));
                        }

                        meta.setLore(coloredLore);
                        head.setItemMeta(meta);
                    }
                    inv.setItem(slot, head);
                }

                // Auto filler now fills whatever the heads left. With an explicit slot list the
                // same slots are simply set a second time.
                applyFiller(inv, cfg, player);
                player.openInventory(inv);
                playSoundSafe(player, "sounds.menu-open");
            });
        });
    }

    /**
     * Any drag is cancelled while a menu of this plugin is the top inventory, including drags
     * inside the player's own inventory.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof PsMenuHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * Every click is cancelled while one of these menus is on top. Only clicks on a non-air item
     * in the top inventory go further. They are checked in this order: a configured slot action, a
     * head in a players list, a page arrow, a head in the online picker, and a region item in the
     * list.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof PsMenuHolder)) return;
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        PsMenuHolder holder = (PsMenuHolder) event.getView().getTopInventory().getHolder();

        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        String menuType = holder.getMenuType();
        String regionId = holder.getRegionId();
        Material clickedType = event.getCurrentItem().getType();
        int slot = event.getSlot();

        // Same mapping as openMenu, except that players_ types must match exactly here.
        FileConfiguration activeConfig = null;
        if (menuType.equals("gui")) activeConfig = plugin.getGuiConfig();
        else if (menuType.equals("flags")) activeConfig = plugin.getFlagsConfig();
        else if (menuType.equals("selector")) activeConfig = plugin.getSelectorConfig();
        else if (menuType.equals("list")) activeConfig = plugin.getListConfig();
        else if (menuType.equals("players_owners")) activeConfig = plugin.getOwnersConfig();
        else if (menuType.equals("players_members")) activeConfig = plugin.getMembersConfig();
        else if (menuType.equals("players_banned")) activeConfig = plugin.getBannedConfig();
        else if (menuType.startsWith("manage_")) activeConfig = plugin.getManageConfig();
        else if (menuType.startsWith("online_add_")) activeConfig = plugin.getOnlinePlayersConfig();

        // The button sound plays for any configured slot, even one with no action, in which case
        // the later checks still run.
        if (activeConfig != null && activeConfig.contains("menu.items." + slot)) {

            playSoundSafe(player, "sounds.button-click");

            String basePath = "menu.items." + slot;

            // A plain action runs on any click type and takes precedence. Otherwise action_left or
            // action_right runs, matched by the click's isLeftClick or isRightClick, so
            // shift-clicks count as left or right and a middle click runs neither.
            if (activeConfig.contains(basePath + ".action")) {
                executeActions(player, activeConfig.getString(basePath + ".action"), holder);
                return;
            } else {
                if (event.getClick().isLeftClick() && activeConfig.contains(basePath + ".action_left")) {
                    executeActions(player, activeConfig.getString(basePath + ".action_left"), holder);
                    return;
                }
                if (event.getClick().isRightClick() && activeConfig.contains(basePath + ".action_right")) {
                    executeActions(player, activeConfig.getString(basePath + ".action_right"), holder);
                    return;
                }
            }
        }

        // The target is the head's display name with colors stripped, which is why the list
        // templates must keep the plain name.
        if (menuType.startsWith("players_") && clickedType == Material.PLAYER_HEAD) {
            String targetName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());

            try {
                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                if (rm != null && rm.hasRegion(regionId)) {
                    ProtectedRegion pr = rm.getRegion(regionId);
                    OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                    // Owners and the clicking player themself cannot be managed. If the region
                    // lookup fails or throws, this check is skipped and the manage menu opens.
                    if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                        player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.cannot-remove-owner", "&c✘ You cannot manage an owner!")));
                        playSoundSafe(player, "sounds.error");
                        return;
                    }
                }
            } catch (Exception ignored) {}

            playSoundSafe(player, "sounds.button-click");
            // "players_owners" becomes the roleType "owners", which then names the manage_owners
            // holder type.
            openManageMenu(player, regionId, targetName, menuType.replace("players_", ""));
            return;
        }

        // Arrows are told apart only by "Next" or "Previous" in the stripped name, matching the
        // labels openOnlinePlayersMenu sets. An arrow whose name holds neither falls through to
        // the later checks.
        if (menuType.startsWith("online_add_") && clickedType == Material.ARROW) {
            String name = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
            if (name.contains("Next")) {
                playSoundSafe(player, "sounds.button-click");
                openOnlinePlayersMenu(player, regionId, menuType.replace("online_add_", ""), holder.getPage() + 1);
                return;
            } else if (name.contains("Previous")) {
                playSoundSafe(player, "sounds.button-click");
                openOnlinePlayersMenu(player, regionId, menuType.replace("online_add_", ""), holder.getPage() - 1);
                return;
            }
        }

        // The picked name fills %player% in the configured ProtectionStones command, which the
        // clicking player runs together with %region%. The matching list is reopened 15 ticks
        // later, 0.75 s at 20 ticks per second, so it shows the command's result.
        if (menuType.startsWith("online_add_") && clickedType == Material.PLAYER_HEAD) {
            String targetName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
            playSoundSafe(player, "sounds.button-click");
            player.closeInventory();

            String actionType = menuType.replace("online_add_", "");

            if (actionType.equals("members")) {
                String cmd = plugin.getConfig().getString("ps-commands.add-member", "ps add %player%");
                player.performCommand(cmd.replace("%player%", targetName).replace("%region%", regionId));
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-member-success").replace("%name%", targetName)));
                Bukkit.getScheduler().runTaskLater(plugin, () -> openPlayersList(player, regionId, "members"), 15L);
            } else if (actionType.equals("owners")) {
                String cmd = plugin.getConfig().getString("ps-commands.add-owner", "ps addowner %player%");
                player.performCommand(cmd.replace("%player%", targetName).replace("%region%", regionId));
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-owner-success").replace("%name%", targetName)));
                Bukkit.getScheduler().runTaskLater(plugin, () -> openPlayersList(player, regionId, "owners"), 15L);
            } else if (actionType.equals("banned")) {
                // The name is turned into an OfflinePlayer off the main thread. The data list is
                // then changed on the main thread, and the UUID is only appended when it is not
                // already there, so banning twice keeps a single entry.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    final OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        List<String> banned = plugin.getDataConfig().getStringList("regions." + regionId + ".banned");
                        if (!banned.contains(target.getUniqueId().toString())) {
                            banned.add(target.getUniqueId().toString());
                            plugin.getDataConfig().set("regions." + regionId + ".banned", banned);
                            plugin.saveData();
                        }
                        String cmd = plugin.getConfig().getString("ps-commands.ban-player", "ps remove %player%");
                        player.performCommand(cmd.replace("%player%", targetName).replace("%region%", regionId));
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-banned-success").replace("%name%", target.getName())));
                        Bukkit.getScheduler().runTaskLater(plugin, () -> openPlayersList(player, regionId, "banned"), 15L);
                    });
                });
            }
            return;
        }

        // A region item is recognized only by the region_id key that openRegionList stores, not by
        // its text.
        if (menuType.equals("list") && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
            NamespacedKey key = new NamespacedKey(plugin, "region_id");
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                String regId = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
                playSoundSafe(player, "sounds.button-click");

                if (event.getClick().isLeftClick()) {
                    // The close, message and countdown run on the next tick instead of directly
                    // inside the click event, which Bukkit advises against for opening or closing
                    // inventories.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.closeInventory();
                        String msg = plugin.getConfig().getString("messages.teleporting", "");
                        if (!msg.isEmpty()) player.sendMessage(Utils.formatPapi(player, msg));
                        // A fixed 3-second countdown before "ps home <id>" runs.
                        startTeleportDelay(player, 3, "ps home " + regId);
                    });
                }
                else if (event.getClick().isRightClick()) {
                    // "null" makes openMenu look up the block material stored for this region.
                    openMenu(player, "gui", regId, "null");
                }
            }
        }
    }

    /**
     * Placeholders are replaced once in the whole string, which is then split on ';' and run in
     * order. Each tag must start its piece exactly, with its trailing space where shown, so
     * "[CLOSE];[REFRESH]" runs both, while "[CLOSE]; [REFRESH]" skips the second because it starts
     * with a space. Unknown tags are ignored.
     */
    private void executeActions(Player player, String actionsString, PsMenuHolder holder) {
        // Only the exact upper-case "NONE" means no action.
        if (actionsString == null || actionsString.equals("NONE")) return;
        String regionName = holder.getRegionId();
        // %region% is the holder's region id, which can be "N/A", and %player% is the clicking
        // player's name.
        actionsString = actionsString.replace("%region%", regionName).replace("%player%", player.getName());

        for (String action : actionsString.split(";")) {
            if (action.startsWith("[PLAYER] ")) {
                player.performCommand(action.replace("[PLAYER] ", ""));
            } else if (action.startsWith("[CONSOLE] ")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), action.replace("[CONSOLE] ", ""));
            }
            else if (action.startsWith("[WG_FLAG] ")) {
                // Format "<flag> <value>", for example "[WG_FLAG] pvp deny" sets pvp to DENY. Any
                // value other than ALLOW or DENY clears the flag. Only state flags are changed,
                // extra words are ignored, and changes are saved to the region manager at once.
                String[] parts = action.replace("[WG_FLAG] ", "").split(" ");
                if (parts.length >= 2) {
                    try {
                        RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                        if (rm != null && rm.hasRegion(regionName)) {
                            ProtectedRegion pr = rm.getRegion(regionName);
                            Flag<?> wgFlag = Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), parts[0]);

                            if (wgFlag instanceof StateFlag) {
                                StateFlag stateFlag = (StateFlag) wgFlag;
                                if (parts[1].equalsIgnoreCase("ALLOW")) pr.setFlag(stateFlag, StateFlag.State.ALLOW);
                                else if (parts[1].equalsIgnoreCase("DENY")) pr.setFlag(stateFlag, StateFlag.State.DENY);
                                else pr.setFlag(stateFlag, null);
                                rm.saveChanges();
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
            else if (action.startsWith("[OPEN_MENU] ")) {
                // The held block string is passed on, so the next menu shows the same block
                // without another lookup.
                openMenu(player, action.replace("[OPEN_MENU] ", ""), regionName, holder.getCustomBlock());
            }
            else if (action.equals("[OPEN_LIST]")) {
                openRegionList(player);
            }
            else if (action.equals("[OPEN_OWNERS]")) {
                openPlayersList(player, regionName, "owners");
            }
            else if (action.equals("[OPEN_MEMBERS]")) {
                openPlayersList(player, regionName, "members");
            }
            else if (action.equals("[OPEN_BANNED]")) {
                openPlayersList(player, regionName, "banned");
            }
            else if (action.equals("[REFRESH]")) {
                // Reopens the same menu type 10 ticks later so earlier actions, such as a flag
                // change or toggle, show up. For a manage menu this goes through openMenu, which
                // has no target name.
                Bukkit.getScheduler().runTaskLater(plugin, () -> openMenu(player, holder.getMenuType(), regionName, holder.getCustomBlock()), 10L);
            }
            else if (action.startsWith("[MESSAGE] ")) {
                String pathOrMsg = action.replace("[MESSAGE] ", "");
                // The text is first tried as a main-config path. If no value is there, the text
                // itself is sent. For example, "[MESSAGE] messages.player-removed" sends that
                // config entry, while "[MESSAGE] Hi" sends "Hi".
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString(pathOrMsg, pathOrMsg)));
            }
            else if (action.equals("[REMOVE_PLAYER]")) {
                // The stored target name is turned into an OfflinePlayer off the main thread. The
                // checks and the removal then run on the main thread after the menu is closed.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    final OfflinePlayer target = Bukkit.getOfflinePlayer(holder.getTargetPlayer());
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.closeInventory();

                        try {
                            RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                            if (rm != null && rm.hasRegion(regionName)) {
                                ProtectedRegion pr = rm.getRegion(regionName);
                                // Owners and the clicking player themself are refused, as in the
                                // players-list head click. A failed lookup skips this check.
                                if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                    player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.cannot-remove-owner", "&c✘ You cannot remove the owner of the protection!")));
                                    playSoundSafe(player, "sounds.error");
                                    return;
                                }
                            }
                        } catch (Exception ignored) {}

                        // Unbanning only removes the UUID from this plugin's data list and sends
                        // player-removed. No command runs.
                        if (holder.getMenuType().equals("manage_banned")) {
                            List<String> banned = plugin.getDataConfig().getStringList("regions." + regionName + ".banned");
                            banned.remove(target.getUniqueId().toString());
                            plugin.getDataConfig().set("regions." + regionName + ".banned", banned);
                            plugin.saveData();
                            player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.player-removed")));
                        } else {
                            // Owners use the remove-owner command; any other manage type uses
                            // remove-member, both with %player% and %region% filled.
                            String cmd = holder.getMenuType().equals("manage_owners") ? plugin.getConfig().getString("ps-commands.remove-owner", "ps removeowner %player%") : plugin.getConfig().getString("ps-commands.remove-member", "ps remove %player%");
                            cmd = cmd.replace("%player%", holder.getTargetPlayer()).replace("%region%", regionName);
                            player.performCommand(cmd);
                        }
                    });
                });
            }
            else if (action.equals("[BAN_PLAYER]")) {
                // Same flow as the ban from the online picker: the name is resolved off the main
                // thread, owners and self are refused, the UUID is added only once, and then the
                // ban command runs as the player.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    final OfflinePlayer target = Bukkit.getOfflinePlayer(holder.getTargetPlayer());
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.closeInventory();
                        if (target != null) {
                            try {
                                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                                if (rm != null && rm.hasRegion(regionName)) {
                                    ProtectedRegion pr = rm.getRegion(regionName);
                                    if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                        player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.cannot-ban-owner", "&c✘ You cannot ban the owner of the protection!")));
                                        playSoundSafe(player, "sounds.error");
                                        return;
                                    }
                                }
                            } catch (Exception ignored) {}

                            List<String> banned = plugin.getDataConfig().getStringList("regions." + regionName + ".banned");
                            if (!banned.contains(target.getUniqueId().toString())) {
                                banned.add(target.getUniqueId().toString());
                                plugin.getDataConfig().set("regions." + regionName + ".banned", banned);
                                plugin.saveData();
                            }
                            String cmd = plugin.getConfig().getString("ps-commands.ban-player", "ps remove %player%");
                            cmd = cmd.replace("%player%", holder.getTargetPlayer()).replace("%region%", regionName);
                            player.performCommand(cmd);
                            player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-banned-success").replace("%name%", target.getName())));
                        }
                    });
                });
            }
            else if (action.equals("[BACK_TO_LIST]")) {
                // "manage_members" becomes "members". From any other menu type the string is left
                // unchanged, and openPlayersList then opens nothing.
                String listType = holder.getMenuType().replace("manage_", "");
                openPlayersList(player, regionName, listType);
            }
            else if (action.equals("[RENAME]")) {
                // The close is put off to the next tick, but the region id is recorded under the
                // player's UUID in the plugin's renaming map at once, and the prompt is sent.
                Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                plugin.getRenamingPlayers().put(player.getUniqueId(), regionName);
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.rename-prompt")));
            }
            else if (action.equals("[ADD_MEMBER]")) {
                openOnlinePlayersMenu(player, regionName, "members");
            }
            else if (action.equals("[ADD_OWNER]")) {
                openOnlinePlayersMenu(player, regionName, "owners");
            }
            else if (action.equals("[ADD_BANNED]")) {
                openOnlinePlayersMenu(player, regionName, "banned");
            }
            else if (action.equals("[CHANGE_FILTER]")) {
                // Cycles ALL to OWNER to MEMBER and back to ALL, then redraws the list with the
                // new filter.
                String currentFilter = listFilters.getOrDefault(player.getUniqueId(), "ALL");
                if (currentFilter.equals("ALL")) listFilters.put(player.getUniqueId(), "OWNER");
                else if (currentFilter.equals("OWNER")) listFilters.put(player.getUniqueId(), "MEMBER");
                else listFilters.put(player.getUniqueId(), "ALL");
                openRegionList(player);
            }
            else if (action.equals("[DELETE_REGION]")) {
                // The delete command runs as the player on the next tick, after the menu closes.
                // %region% and %player% are filled in it.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.closeInventory();
                    String cmd = plugin.getConfig().getString("ps-commands.delete-region", "ps reclaim");
                    player.performCommand(cmd.replace("%region%", regionName).replace("%player%", player.getName()));
                });
            }
            else if (action.equals("[TOGGLE_REGION_PARTICLES]")) {
                // Flips and saves the toggle but does not redraw; pair it with [REFRESH] to show
                // the new status.
                boolean current = plugin.getDataConfig().getBoolean("regions." + regionName + ".particles", false);
                plugin.getDataConfig().set("regions." + regionName + ".particles", !current);
                plugin.saveData();
            }
            else if (action.startsWith("[DELAY_CMD] ")) {
                // Format "<seconds> <command>", for example "[DELAY_CMD] 5 ps home ps1x2y3z". The
                // split limit of 2 keeps the spaces in the command. A non-numeric seconds value
                // makes the action do nothing.
                String[] parts = action.replace("[DELAY_CMD] ", "").split(" ", 2);
                if (parts.length == 2) {
                    try { startTeleportDelay(player, Integer.parseInt(parts[0]), parts[1]); }
                    catch (NumberFormatException ignored) {}
                }
            }
            else if (action.equals("[CLOSE]")) {
                Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
            }
        }
    }

    /**
     * Players with psmenu.bypass, or operators, run the command at once with sound, particles and
     * the optional instant message. Everyone else gets a countdown that runs the command as the
     * player when it ends.
     */
    private void startTeleportDelay(Player player, int seconds, String command) {
        if (player.hasPermission("psmenu.bypass") || player.isOp()) {
            player.performCommand(command);
            playSoundSafe(player, "sounds.teleport");
            spawnParticleSafe(player, "particles.teleport", 50);
            String instantMsg = plugin.getConfig().getString("messages.teleport-instant");
            if (instantMsg != null && !instantMsg.isEmpty()) player.sendMessage(Utils.formatPapi(player, instantMsg));
            return;
        }

        // The start location is fixed here. Each tick of the timer compares the player's position
        // against it.
        final Location startLoc = player.getLocation();
        new BukkitRunnable() {
            // Remaining seconds. The timer fires at once and then every 20 ticks. With 3 it runs
            // at ticks 0, 20 and 40 (3 to 2 to 1, then 0) and runs the command at tick 60, three
            // seconds later. A value of 0 or less runs the command on the first tick.
            int time = seconds;
            @Override
            public void run() {
                // Logging off stops the countdown without a message.
                if (!player.isOnline()) { this.cancel(); return; }
                // A squared distance of 2 allows about 1.41 blocks of movement from the start
                // point before the teleport is cancelled. A change of world cancels it too.
                if (player.getWorld() != startLoc.getWorld() || player.getLocation().distanceSquared(startLoc) > 2) {
                    player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.teleport-cancelled")));
                    playSoundSafe(player, "sounds.error");
                    this.cancel();
                    return;
                }
                // Checked before decrementing, so the command runs on the tick after the counter
                // reaches zero.
                if (time <= 0) {
                    player.performCommand(command);
                    playSoundSafe(player, "sounds.teleport");
                    spawnParticleSafe(player, "particles.teleport", 50);
                    this.cancel();
                    return;
                }
                time--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Fills menu slots with one filler item taken from menu.filler. Without that section, or with
     * material AIR in any case (the default), it does nothing. An explicit slots list overwrites
     * those slots, skipping numbers outside 0..size-1. Otherwise auto mode, on by default, fills
     * only empty or AIR slots, and auto false with no list places nothing.
     */
    private void applyFiller(Inventory inv, FileConfiguration cfg, Player player) {
        if (cfg == null || !cfg.contains("menu.filler")) return;

        String fillerMatStr = cfg.getString("menu.filler.material", "AIR");
        if (fillerMatStr.equalsIgnoreCase("AIR")) return;

        ItemStack filler = Utils.createItem(fillerMatStr);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            // The default name is a single space, so the filler shows a blank name.
            meta.setDisplayName(Utils.colorPapi(player, cfg.getString("menu.filler.name", " ")));
            filler.setItemMeta(meta);
        }

        if (cfg.contains("menu.filler.slots")) {
            List<Integer> slots = cfg.getIntegerList("menu.filler.slots");
            for (int slot : slots) {
                if (slot >= 0 && slot < inv.getSize()) {
                    inv.setItem(slot, filler);
                }
            }
        } else if (cfg.getBoolean("menu.filler.auto", true)) {
            for (int i = 0; i < inv.getSize(); i++) {
                if (inv.getItem(i) == null || inv.getItem(i).getType() == Material.AIR) {
                    inv.setItem(i, filler);
                }
            }
        }
    }
}
