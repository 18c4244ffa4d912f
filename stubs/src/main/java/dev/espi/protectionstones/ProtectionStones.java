// Stand-in for ProtectionStones 2.10: protection blocks and their regions, and the /ps sub-commands that the menus issue.
package dev.espi.protectionstones;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import dev.espi.protectionstones.event.PSCreateEvent;
import dev.espi.protectionstones.event.PSRemoveEvent;
import java.util.Arrays;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ProtectionStones {
    static final Flag<String> NAME = new Flag<>("ps-name") {
    };
    static final Flag<Material> BLOCK = new Flag<>("ps-block-material") {
    };

    static RegionManager regions(World world) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
    }

    private static String id(Block b) {
        return "ps" + b.getX() + "x" + b.getY() + "y" + b.getZ() + "z";
    }

    public static boolean isProtectBlock(Block b) {
        ProtectedRegion r = regions(b.getWorld()).getRegion(id(b));
        return r != null && r.getFlag(BLOCK) == b.getType();
    }

    public static void protect(Player p, Block b, Material type) {
        b.setType(type);
        // The region is always 21 by 21 blocks, from height -64 to 319, whereas ProtectionStones
        // sizes each region from its protection block's settings.
        ProtectedRegion r = new ProtectedCuboidRegion(id(b), BlockVector3.at(b.getX() - 10, -64, b.getZ() - 10),
                BlockVector3.at(b.getX() + 10, 319, b.getZ() + 10));
        r.getOwners().addPlayer(p.getUniqueId());
        r.setFlag(BLOCK, type);
        regions(b.getWorld()).addRegion(r);
        p.sendMessage("Protected the area as " + r.getId() + ".");
        Bukkit.getPluginManager().callEvent(new PSCreateEvent(p));
    }

    public static Command command() {
        return new Command("ps") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // No permission is checked for any sub-command, whereas ProtectionStones requires
                // its protectionstones permission nodes.
                if (!(sender instanceof Player) || args.length == 0) {
                    sender.sendMessage("Usage: /ps <sub-command> (as a player)");
                    return true;
                }
                Player p = (Player) sender;
                PSRegion r = args[0].equalsIgnoreCase("home") && args.length > 1
                        ? regionOf(p, regions(p.getWorld()).getRegion(args[1]))
                        : PSRegion.fromLocation(p.getLocation());
                if (r == null) p.sendMessage("You are not in a protection of yours.");
                else if (args[0].equalsIgnoreCase("home")) p.teleport(r.getHome());
                else if (!r.isOwner(p.getUniqueId())) p.sendMessage("You are not an owner of this protection.");
                else p.sendMessage(run(p, r, args[0].toLowerCase(), String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
                return true;
            }
        };
    }

    private static PSRegion regionOf(Player p, ProtectedRegion wg) {
        PSRegion r = wg == null ? null : PSRegion.fromWGRegion(p.getWorld(), wg);
        return r != null && (r.isOwner(p.getUniqueId()) || r.isMember(p.getUniqueId())) ? r : null;
    }

    private static String run(Player p, PSRegion r, String sub, String arg) {
        ProtectedRegion wg = r.getWGRegion();
        switch (sub) {
            case "add":
            case "addowner":
            case "remove":
            case "removeowner":
                OfflinePlayer t = Bukkit.getOfflinePlayer(arg);
                if (!t.hasPlayedBefore() && !t.isOnline()) return "Player " + arg + " not found.";
                DefaultDomain domain = sub.endsWith("owner") ? wg.getOwners() : wg.getMembers();
                if (sub.startsWith("add")) domain.addPlayer(t.getUniqueId());
                else domain.removePlayer(t.getUniqueId());
                return (sub.startsWith("add") ? "Added " : "Removed ") + t.getName() + (sub.endsWith("owner") ? " as an owner." : " as a member.");
            case "name":
                wg.setFlag(NAME, arg.isEmpty() ? null : arg);
                return "Protection name set to " + arg + ".";
            case "hide":
                r.getProtectBlock().setType(Material.AIR);
                return "Protection block hidden.";
            case "unhide":
                r.getProtectBlock().setType(wg.getFlag(BLOCK));
                return "Protection block shown.";
            case "reclaim":
                regions(r.getWorld()).removeRegion(r.getId());
                r.getProtectBlock().setType(Material.AIR);
                Bukkit.getPluginManager().callEvent(new PSRemoveEvent(p));
                return "Protection removed.";
            default:
                return "Unknown sub-command: " + sub;
        }
    }
}
