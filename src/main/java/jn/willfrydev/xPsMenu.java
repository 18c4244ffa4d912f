/*
 * Starts a Bukkit plugin built on ProtectionStones and WorldGuard, and holds state that other
 * classes reach through getters. On enable it loads the main config and a set of YAML files for
 * the GUIs and region data. It then sets up the API, listeners, command and optional
 * PlaceholderAPI expansion, and starts repeating tasks. One task checks every online player's
 * ProtectionStones region every 10 ticks, pushing banned players back and sending configurable
 * enter and leave messages. The other draws particles over each player's own hidden or
 * particle-enabled regions.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import dev.espi.protectionstones.PSRegion;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jn.willfrydev.api.xPsMenuAPI;
import jn.willfrydev.bs.ex;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public final class xPsMenu extends JavaPlugin {

    /**
     * Each File is the on-disk source of the matching FileConfiguration below. Both are reassigned
     * on every createCustomFiles call, so a reference obtained from an earlier getter call keeps
     * the old contents after a reload.
     */
    private File guiFile, flagsFile, selectorFile, listFile, membersFile, ownersFile, bannedFile, dataFile, manageFile,
            onlinePlayersFile;
    private FileConfiguration guiConfig, flagsConfig, selectorConfig, listConfig, membersConfig, ownersConfig,
            bannedConfig, dataConfig, manageConfig, onlinePlayersConfig;

    /**
     * Per player, the last region the region task saw, as {regionId, ownerName}. A null ownerName
     * marks an entry written while the player was banned from that region; it suppresses repeated
     * warnings and the leave message.
     */
    private final HashMap<UUID, String[]> playerRegions = new HashMap<>();
    /**
     * Epoch milliseconds of each player's last allowed menu open. Only checkCooldown writes it,
     * and only when the open is allowed.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    private final HashMap<String, String> regionBlocks = new HashMap<>();

    /**
     * Handed out by reference through the getters at the end of the class, so entries put or
     * removed elsewhere land in these same maps.
     */
    private final HashMap<UUID, String> renamingPlayers = new HashMap<>();
    private final HashMap<UUID, String> addingMembers = new HashMap<>();
    private final HashMap<UUID, String> addingOwners = new HashMap<>();
    private final HashMap<UUID, String> addingBanned = new HashMap<>();

    private MenuListener menuListener;

    /**
     * The default config and custom files are loaded first so the config objects are non-null
     * before the API, listeners, command and tasks are set up.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        createCustomFiles();

        xPsMenuAPI.initialize(this);
        ex.init(this);

        // The expansion is registered only when PlaceholderAPI is installed, so the plugin also
        // runs without it.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new xPsMenuExpansion(this).register();
        }

        this.menuListener = new MenuListener(this);
        getServer().getPluginManager().registerEvents(menuListener, this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        // getCommand returns null when psmenu is absent from the plugin descriptor. The executor
        // and tab completer are then skipped, and registerCommandAliases adds nothing either.
        if (getCommand("psmenu") != null) {
            getCommand("psmenu").setExecutor(new PsMenuCommand(this));
            getCommand("psmenu").setTabCompleter(new PsMenuCommand(this));
        }

        registerCommandAliases();
        scheduleTasks();

        // This flag is read only at enable time, so reloadConfigs neither starts nor stops the
        // region task. The particle task instead rereads its settings on every run.
        if (getConfig().getBoolean("region-events.enabled", true)) {
            startRegionTask();
        }
        startParticlesTask();

        // Banner printed line by line to the console. The ANSI escape sequences color it in
        // terminals that support them.
        String[] ascii = {
                "\u001B[36m        ___                              \u001B[0m",
                "\u001B[36m__  __ / _ \\___   /\\/\\   ___ _ __  _   _ \u001B[0m",
                "\u001B[36m\\ \\/ // /_)/ __| /    \\ / _ \\ '_ \\| | | |\u001B[0m",
                "\u001B[36m >  </ ___/\\__ \\/ /\\/\\ \\  __/ | | | |_| |\u001B[0m",
                "\u001B[36m/_/\\_\\/    |___/\\/    \\/\\___|_| |_|\\__,_|\u001B[0m",
                "                                         ",
                "\u001B[32m[xPsMenu] v1.0.2 - Plugin Enabled Successfully!\u001B[0m"
        };

        for (String line : ascii) {
            Bukkit.getConsoleSender().sendMessage(line);
        }

    }

    @Override
    public void onDisable() {
        // Same banner as onEnable, with a different closing status line.
        String[] ascii = {
                "\u001B[36m        ___                              \u001B[0m",
                "\u001B[36m__  __ / _ \\___   /\\/\\   ___ _ __  _   _ \u001B[0m",
                "\u001B[36m\\ \\/ // /_)/ __| /    \\ / _ \\ '_ \\| | | |\u001B[0m",
                "\u001B[36m >  </ ___/\\__ \\/ /\\/\\ \\  __/ | | | |_| |\u001B[0m",
                "\u001B[36m/_/\\_\\/    |___/\\/    \\/\\___|_| |_|\\__,_|\u001B[0m",
                "                                         ",
                "\u001B[31m[xPsMenu] Plugin Disabled!\u001B[0m"
        };

        for (String line : ascii) {
            Bukkit.getConsoleSender().sendMessage(line);
        }
    }

    /**
     * Registers each configured alias as an extra command that forwards to psmenu. The server's
     * CommandMap is read by reflection from a field named commandMap on the server object. If that
     * field is absent or inaccessible, the exception is caught and only a warning is logged, so
     * the plugin keeps running without aliases.
     */
    private void registerCommandAliases() {
        List<String> aliases = getConfig().getStringList("command-aliases");
        // An empty command-aliases list returns before any reflection is attempted.
        if (aliases == null || aliases.isEmpty())
            return;

        try {
            Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            bukkitCommandMap.setAccessible(true);
            CommandMap commandMap = (CommandMap) bukkitCommandMap
                    .get(Bukkit.getServer());

            PluginCommand psMenuCmd = getCommand("psmenu");
            if (psMenuCmd != null) {
                for (String alias : aliases) {
                    // Both execute and tabComplete delegate to the real psmenu command and pass on
                    // the label the player typed, so an alias behaves like psmenu itself.
                    Command newCmd = new Command(alias) {
                        @Override
                        public boolean execute(CommandSender sender, String commandLabel,
                                String[] args) {
                            return psMenuCmd.execute(sender, commandLabel, args);
                        }

                        @Override
                        public List<String> tabComplete(CommandSender sender,
                                String alias, String[] args) {
                            return psMenuCmd.tabComplete(sender, alias, args);
                        }
                    };
                    // Under the xpsmenu fallback prefix each alias is also reachable as
                    // xpsmenu:alias, which still works when another command already holds the
                    // plain name.
                    commandMap.register("xpsmenu", newCmd);
                }
            }
        } catch (Exception e) {
            getLogger().warning("Could not register command aliases: " + e.getMessage());
        }
    }

    private void scheduleTasks() {
    }

    /**
     * Returns true and records the time when the player may open a menu now. Otherwise it messages
     * the seconds left and returns false. Players with psmenu.bypass, or ops, skip the check and
     * leave no timestamp. A player with no entry defaults to 0, so a first open passes, and a
     * menu-cooldown of 0 or less never blocks.
     */
    public boolean checkCooldown(Player player) {
        if (player.hasPermission("psmenu.bypass") || player.isOp())
            return true;

        int cd = getConfig().getInt("menu-cooldown", 5);
        long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        long now = System.currentTimeMillis();

        if (now - last < cd * 1000L) {
            // Whole seconds left, truncated. With a 5 second cooldown and 2300 ms elapsed, (5000 -
            // 2300) / 1000 = 2. After 4500 ms it gives 0, which is raised to 1 so the message
            // never shows 0.
            long left = (cd * 1000L - (now - last)) / 1000L;
            if (left < 1L)
                left = 1L;
            String msg = getConfig().getString("messages.cooldown-active", "").replace("%time%", String.valueOf(left));
            player.sendMessage(Utils.formatPapi(player, msg));
            return false;
        }
        // The timestamp is set only on success, so blocked attempts do not extend the wait.
        cooldowns.put(player.getUniqueId(), now);
        return true;
    }

    /**
     * Rereads config.yml and every custom file from disk. dataConfig is replaced too, so region
     * data changed in memory but not yet written through saveData is discarded.
     */
    public void reloadConfigs() {
        reloadConfig();
        createCustomFiles();
    }

    /**
     * Creates the gui, gui/extra and data folders as needed. Each bundled default is copied from
     * the jar only when its file is absent; saveResource with replace set to false keeps existing
     * edits. Each file is then loaded into a fresh FileConfiguration.
     */
    private void createCustomFiles() {
        File guiFolder = new File(getDataFolder(), "gui");
        if (!guiFolder.exists())
            guiFolder.mkdirs();

        guiFile = new File(guiFolder, "gui.yml");
        if (!guiFile.exists())
            saveResource("gui/gui.yml", false);
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);

        flagsFile = new File(guiFolder, "flags.yml");
        if (!flagsFile.exists())
            saveResource("gui/flags.yml", false);
        flagsConfig = YamlConfiguration.loadConfiguration(flagsFile);

        selectorFile = new File(guiFolder, "selector.yml");
        if (!selectorFile.exists())
            saveResource("gui/selector.yml", false);
        selectorConfig = YamlConfiguration.loadConfiguration(selectorFile);

        listFile = new File(guiFolder, "list.yml");
        if (!listFile.exists())
            saveResource("gui/list.yml", false);
        listConfig = YamlConfiguration.loadConfiguration(listFile);

        File extraFolder = new File(guiFolder, "extra");
        if (!extraFolder.exists())
            extraFolder.mkdirs();

        membersFile = new File(extraFolder, "members.yml");
        if (!membersFile.exists())
            saveResource("gui/extra/members.yml", false);
        membersConfig = YamlConfiguration.loadConfiguration(membersFile);

        ownersFile = new File(extraFolder, "owners.yml");
        if (!ownersFile.exists())
            saveResource("gui/extra/owners.yml", false);
        ownersConfig = YamlConfiguration.loadConfiguration(ownersFile);

        bannedFile = new File(extraFolder, "banned.yml");
        if (!bannedFile.exists())
            saveResource("gui/extra/banned.yml", false);
        bannedConfig = YamlConfiguration.loadConfiguration(bannedFile);

        manageFile = new File(extraFolder, "manage.yml");
        if (!manageFile.exists())
            saveResource("gui/extra/manage.yml", false);
        manageConfig = YamlConfiguration.loadConfiguration(manageFile);

        onlinePlayersFile = new File(extraFolder, "online_players.yml");
        if (!onlinePlayersFile.exists())
            saveResource("gui/extra/online_players.yml", false);
        onlinePlayersConfig = YamlConfiguration.loadConfiguration(onlinePlayersFile);

        File dataFolder = new File(getDataFolder(), "data");
        if (!dataFolder.exists())
            dataFolder.mkdirs();

        // A data.yml in the plugin's root folder is moved into data/ only when data/data.yml does
        // not exist yet; when both exist the root copy is ignored. With neither present an empty
        // file is created, and any exception there is swallowed.
        File oldDataFile = new File(getDataFolder(), "data.yml");
        dataFile = new File(dataFolder, "data.yml");

        if (oldDataFile.exists() && !dataFile.exists()) {
            oldDataFile.renameTo(dataFile);
        } else if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (Exception ignored) {
            }
        }

        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }


    /**
     * Writes dataConfig to data/data.yml. Any exception is swallowed, so the caller gets no result
     * either way.
     */
    public void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every 10 ticks, compares each online player's current ProtectionStones region with their
     * playerRegions entry and reacts to the change. Banned players are pushed back and warned.
     * Everyone else gets an enter message on a new region and a leave message when stepping from a
     * region onto unprotected ground. Moving straight from one region into another sends only the
     * enter message for the new one.
     */
    private void startRegionTask() {
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                PSRegion currentRegion = PSRegion.fromLocation(player.getLocation());
                String currentRegionId = (currentRegion != null) ? currentRegion.getId() : null;
                String[] lastData = playerRegions.get(player.getUniqueId());
                String lastRegionId = (lastData != null) ? lastData[0] : null;

                if (currentRegionId != null) {
                    // Bans are read from data.yml as UUID strings under regions.id.banned, and
                    // holders of psmenu.admin are exempt.
                    List<String> banned = dataConfig.getStringList("regions." + currentRegionId + ".banned");
                    if (banned.contains(player.getUniqueId().toString())
                            && !player.hasPermission("psmenu.admin")) {

                        // Knockback opposite the look direction with a fixed lift. Facing along
                        // +X, (1, 0, 0) times -1.5 becomes (-1.5, 0, 0), and setY turns it into
                        // (-1.5, 0.5, 0).
                        Vector dir = player.getLocation().getDirection().multiply(-1.5).setY(0.5);
                        player.setVelocity(dir);

                        // The warning comes unless the entry is already a ban entry for this region.
                        if (!currentRegionId.equals(lastRegionId) || lastData[1] != null) {
                            String banMsg = getConfig().getString("messages.banned-kick",
                                    "&c&l¡ALTO! &fEstás baneado de esta protección.");
                            player.sendMessage(Utils.formatPapi(player, banMsg));
                            try {
                                // The sound is wrapped in its own try, so an exception there
                                // cannot end the loop over the remaining players.
                                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                            } catch (Exception ignored) {
                            }
                        }
                        // The entry keeps the region with no owner name, so the warning is sent
                        // once while the player stays. Leaving afterwards sends no leave message,
                        // and re-entering, or staying once the ban is lifted, counts as a fresh
                        // entry.
                        playerRegions.put(player.getUniqueId(), new String[] { currentRegionId, null });
                        // Skips the enter and leave handling below for this player on this tick.
                        continue;
                    }
                }

                // With no entry this defaults to a non-null name, so a null here can only come
                // from a ban entry.
                String lastOwnerName = (lastData != null) ? lastData[1] : "Desconocido";

                // An enter fires on a region change, or when the stored entry is a ban entry; that
                // second case is how a lifted ban yields a fresh enter. The owner shown is the
                // first in the owner set's iteration order. It falls back to Desconocido when the
                // region has no owners or the server knows no name for that UUID.
                if (currentRegionId != null && (!currentRegionId.equals(lastRegionId) || lastOwnerName == null)) {
                    String ownerName = "Desconocido";
                    if (!currentRegion.getOwners().isEmpty()) {
                        UUID ownerUUID = currentRegion.getOwners().iterator().next();
                        OfflinePlayer offPlayer = Bukkit.getOfflinePlayer(ownerUUID);
                        if (offPlayer.getName() != null)
                            ownerName = offPlayer.getName();
                    }
                    playerRegions.put(player.getUniqueId(), new String[] { currentRegionId, ownerName });
                    sendRegionMessage(player, ownerName, "enter");
                } else if (currentRegionId == null && lastRegionId != null) {
                    if (lastOwnerName != null) sendRegionMessage(player, lastOwnerName, "leave");
                    playerRegions.remove(player.getUniqueId());
                }

            }
        }, 10L, 10L);
    }

    /**
     * Every 40 ticks after a 20-tick delay, shows particles to each player over regions they own
     * in their current world. Settings are reread on each run, so a reload takes effect at once.
     * An unknown particle name leaves regionParticle null, which turns the custom particles off
     * without any message.
     */
    private void startParticlesTask() {
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            boolean regionParticlesEnabled = getConfig().getBoolean("region-particles.enabled", true);
            String regionParticleTypeStr = getConfig().getString("region-particles.type", "VILLAGER_HAPPY");
            int regionParticleCount = getConfig().getInt("region-particles.count", 5);

            Particle regionParticle = null;
            if (regionParticlesEnabled) {
                try {
                    regionParticle = Particle.valueOf(regionParticleTypeStr.toUpperCase());
                } catch (Exception ignored) {
                }
            }

            for (Player p : Bukkit.getOnlinePlayers()) {
                try {
                    RegionManager rm = WorldGuard
                            .getInstance().getPlatform().getRegionContainer()
                            .get(BukkitAdapter.adapt(p.getWorld()));
                    if (rm == null)
                        continue;
                    for (ProtectedRegion pr : rm.getRegions().values()) {
                        // Only regions whose ID starts with ps and that list the player as an
                        // owner are drawn; members see nothing.
                        if (pr.getId().startsWith("ps") && pr.getOwners().contains(p.getUniqueId())) {
                            PSRegion psr = PSRegion.fromWGRegion(p.getWorld(), pr);
                            if (psr == null)
                                continue;

                            boolean isHidden = psr.isHidden();
                            boolean hasCustomParticles = dataConfig.getBoolean("regions." + pr.getId() + ".particles",
                                    false);

                            // Hidden regions always get enchantment particles. The configured
                            // particle also needs the global switch, a per-region particles flag
                            // in data.yml, and a valid particle type.
                            if (isHidden || (regionParticlesEnabled && hasCustomParticles && regionParticle != null)) {
                                try {
                                    // The block position is parsed back out of the ID. For
                                    // ps10x64y-20z, removing ps gives 10x64y-20z, splitting on x
                                    // gives 10 and 64y-20z, splitting that on y gives 64 and -20z,
                                    // and dropping z gives -20. An ID of any other shape throws,
                                    // and the catch skips that region.
                                    String cleanId = pr.getId().replace("ps", "");
                                    String[] xSplit = cleanId.split("x");
                                    int x = Integer.parseInt(xSplit[0]);
                                    String[] ySplit = xSplit[1].split("y");
                                    int y = Integer.parseInt(ySplit[0]);
                                    int z = Integer.parseInt(ySplit[1].replace("z", ""));

                                    // Centered on the block and lifted: for 10, 64, -20 the point
                                    // is (10.5, 65.2, -19.5). The custom particle is drawn one
                                    // block above that.
                                    Location loc = new Location(p.getWorld(), x + 0.5, y + 1.2, z + 0.5);
                                    // Comparing the squared distance with 900 avoids a square
                                    // root. Both locations use the player's world, so
                                    // distanceSquared does not reject them.
                                    if (loc.distanceSquared(p.getLocation()) < 900) { // 30 blocks
                                        if (isHidden) {
                                            // spawnParticle called on a Player sends the particles
                                            // to that player only, so others do not see another
                                            // owner's markers.
                                            p.spawnParticle(Particle.ENCHANTMENT_TABLE, loc, 5, 0.3, 0.3, 0.3, 0.01);
                                        }
                                        if (regionParticlesEnabled && hasCustomParticles && regionParticle != null) {
                                            p.spawnParticle(regionParticle, loc.clone().add(0, 1, 0),
                                                    regionParticleCount, 0.5, 0.5, 0.5, 0.01);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 20L, 40L); // Run every 2 seconds
    }

    /**
     * Reads region-events.type.chat, .title, .subtitle and .actionbar, replacing %owner% in all
     * four and %prefix% only in chat. A prefix that is missing, empty or the text false becomes
     * empty. Each part is sent only when non-empty. The title is shown when either title or
     * subtitle has text, with 10 ticks fade in, 40 ticks stay and 10 ticks fade out.
     */
    private void sendRegionMessage(Player player, String ownerName, String type) {
        String path = "region-events." + type;
        String prefixRaw = getConfig().getString("prefix", "");
        String prefix = (prefixRaw == null || prefixRaw.equalsIgnoreCase("false") || prefixRaw.isEmpty()) ? "" : prefixRaw;

        String chat = getConfig().getString(path + ".chat", "").replace("%prefix%", prefix).replace("%owner%",
                ownerName);
        String title = getConfig().getString(path + ".title", "").replace("%owner%", ownerName);
        String sub = getConfig().getString(path + ".subtitle", "").replace("%owner%", ownerName);
        String actionbar = getConfig().getString(path + ".actionbar", "").replace("%owner%", ownerName);

        if (!chat.isEmpty()) player.sendMessage(Utils.formatPapi(player, chat));
        if (!title.isEmpty() || !sub.isEmpty()) {
            player.sendTitle(Utils.colorPapi(player, title), Utils.colorPapi(player, sub), 10, 40, 10);
        }
        if (!actionbar.isEmpty()) Utils.sendActionBar(player, actionbar);
    }

    /**
     * These getters return the live objects, not copies. A reload replaces them, so callers should
     * fetch them again rather than keep old references.
     */
    public FileConfiguration getGuiConfig() {
        return guiConfig;
    }

    public FileConfiguration getFlagsConfig() {
        return flagsConfig;
    }

    public FileConfiguration getSelectorConfig() {
        return selectorConfig;
    }

    public FileConfiguration getListConfig() {
        return listConfig;
    }

    public FileConfiguration getMembersConfig() {
        return membersConfig;
    }

    public FileConfiguration getOwnersConfig() {
        return ownersConfig;
    }

    public FileConfiguration getBannedConfig() {
        return bannedConfig;
    }

    public FileConfiguration getManageConfig() {
        return manageConfig;
    }

    public FileConfiguration getDataConfig() {
        return dataConfig;
    }

    public FileConfiguration getOnlinePlayersConfig() {
        return onlinePlayersConfig;
    }

    public MenuListener getMenuListener() {
        return menuListener;
    }

    /**
     * The maps are returned by reference, so any change a caller makes is visible to every other
     * caller of these getters.
     */
    public HashMap<UUID, String> getRenamingPlayers() {
        return renamingPlayers;
    }

    public HashMap<UUID, String> getAddingMembers() {
        return addingMembers;
    }

    public HashMap<UUID, String> getAddingOwners() {
        return addingOwners;
    }

    public HashMap<UUID, String> getAddingBanned() {
        return addingBanned;
    }

    public HashMap<String, String> getRegionBlocks() {
        return regionBlocks;
    }
}
