/*
 * Handles the /psmenu command and its tab completion. With no arguments, a player who passes the
 * plugin's cooldown gets the selector menu. Help prints the configured lines, adding admin lines
 * for holders of psmenu.admin. Reload re-reads the configs, and clearall deletes protections in
 * every loaded world once a confirm argument is added. Permission checks apply only to players, so
 * the console can always run reload and clearall.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class PsMenuCommand implements TabExecutor {

    private final xPsMenu plugin;

    public PsMenuCommand(xPsMenu plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console cannot open a menu and gets the only-players message instead.
        if (args.length == 0) {
            if (sender instanceof Player) {
                Player p = (Player) sender;
                // The menu opens only when checkCooldown returns true; the selector is opened with
                // an empty region id.
                if (plugin.checkCooldown(p)) {
                    plugin.getMenuListener().openMenu(p, "selector", "");
                }
            } else {
                sender.sendMessage(Utils.format(plugin.getConfig().getString("messages.only-players", "&c ✘ Error! &fThis command can only be used by players.")));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("help")) {
            List<String> helpLines = plugin.getConfig().getStringList("help-message");
            for (String line : helpLines) {
                // Players get placeholder expansion through formatPapi, while the console gets
                // colour formatting only.
                sender.sendMessage(sender instanceof Player ? Utils.formatPapi((Player) sender, line) : Utils.format(line));
            }
            if (sender.hasPermission("psmenu.admin")) {
                List<String> adminLines = plugin.getConfig().getStringList("admin-help-message");
                for (String line : adminLines) {
                    sender.sendMessage(sender instanceof Player ? Utils.formatPapi((Player) sender, line) : Utils.format(line));
                }
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (sender instanceof Player && !sender.hasPermission("psmenu.admin")) {
                sender.sendMessage(Utils.formatPapi((Player) sender, plugin.getConfig().getString("messages.no-permission")));
                return true;
            }
            plugin.reloadConfigs();
            String prefixRaw = plugin.getConfig().getString("prefix", "");
            // A prefix set to "false" (in any case), empty or missing is dropped, and the reload
            // message is sent without it.
            String prefix = (prefixRaw == null || prefixRaw.equalsIgnoreCase("false") || prefixRaw.isEmpty()) ? "" : prefixRaw;
            String reloadMsg = plugin.getConfig().getString("messages.reload-success", "&aRecargado.");
            sender.sendMessage(sender instanceof Player ? Utils.formatPapi((Player) sender, prefix + reloadMsg) : Utils.format(prefix + reloadMsg));
            return true;
        }

        if (args[0].equalsIgnoreCase("clearall")) {
            if (sender instanceof Player && !sender.hasPermission("psmenu.admin")) {
                sender.sendMessage(Utils.formatPapi((Player) sender, plugin.getConfig().getString("messages.no-permission")));
                return true;
            }

            // Unless the second argument is exactly confirm (in any case), only the three warning
            // lines are sent and nothing is removed.
            if (args.length == 1 || !args[1].equalsIgnoreCase("confirm")) {
                sender.sendMessage(Utils.color(plugin.getConfig().getString("messages.clearall-warning-1", "&c⚠ EXTREME DANGER! &c⚠")));
                sender.sendMessage(Utils.color(plugin.getConfig().getString("messages.clearall-warning-2", "&7This command will delete &lALL&7 protections on the server.")));
                sender.sendMessage(Utils.color(plugin.getConfig().getString("messages.clearall-warning-3", "&7To confirm total destruction, use: &c/psmenu clearall confirm")));
                return true;
            }

            int count = 0;
            for (World w : Bukkit.getWorlds()) {
                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(w));
                if (rm != null) {
                    List<String> toRemove = new ArrayList<>();
                    // Any region whose id starts with "ps" counts as a protection. Ids are
                    // gathered first and removed in a second loop, so the region map is not
                    // changed while its keys are being iterated.
                    for (String id : rm.getRegions().keySet()) {
                        if (id.startsWith("ps")) toRemove.add(id);
                    }
                    for (String id : toRemove) {
                        rm.removeRegion(id);
                        // The count adds up across worlds: three matches in one world and two in
                        // another report 5.
                        count++;
                    }
                }
            }
            String msg = plugin.getConfig().getString("messages.clearall-success", "&a✔ Successfully removed &l%count%&a protections").replace("%count%", String.valueOf(count));
            sender.sendMessage(Utils.color(msg));
            return true;
        }

        // Unknown subcommands return false, which makes Bukkit show the command's usage text.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();
        // Suggestions are prefix matches against the lowercased argument, so "re" offers reload to
        // admins, and an empty argument offers every subcommand the sender may use.
        if (args.length == 1) {
            if ("help".startsWith(args[0].toLowerCase())) suggestions.add("help");
            if (sender.hasPermission("psmenu.admin")) {
                if ("reload".startsWith(args[0].toLowerCase())) suggestions.add("reload");
                if ("clearall".startsWith(args[0].toLowerCase())) suggestions.add("clearall");
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("clearall") && sender.hasPermission("psmenu.admin")) {
            if ("confirm".startsWith(args[1].toLowerCase())) suggestions.add("confirm");
        }
        return suggestions;
    }
}
