/*
 * Turns a player's next chat message into the answer to a pending menu prompt: renaming a
 * protection, or adding a member, an owner or a banned player. The plugin keeps four maps from
 * player UUID to region id, and the first map that contains the sender handles the message. That
 * entry is removed and the message is hidden from chat. Name lookups run on an async task, and
 * their results are handled back on the main thread. There the ps command is dispatched as the
 * player and, for the player lists, the menu is reopened after a short delay.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final xPsMenu plugin;

    public ChatListener(xPsMenu plugin) {
        this.plugin = plugin;
    }

    /**
     * Chat events usually fire off the main server thread, so every Bukkit action below is
     * scheduled back onto it with runTask.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // The prompts are checked in a fixed order, so a player waiting in more than one map is
        // handled only by the first match.
        if (plugin.getRenamingPlayers().containsKey(uuid)) {
            // Cancelling keeps the typed answer from being broadcast to other players.
            event.setCancelled(true);
            String newName = event.getMessage();
            // The entry is removed before the cancel check, so any reply, including "cancel" or
            // "cancelar" in any case, ends the prompt and a second message chats normally.
            String regionId = plugin.getRenamingPlayers().remove(uuid); 

            if (newName.equalsIgnoreCase("cancelar") || newName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            // Both %name% and %region% in the configured template are filled in, so the reply
            // "Base" turns the default into "ps name Base". The success message follows straight
            // after the dispatch.
            Bukkit.getScheduler().runTask(plugin, () -> {
                String cmd = plugin.getConfig().getString("ps-commands.rename", "ps name %name%");
                player.performCommand(cmd.replace("%name%", newName).replace("%region%", regionId));
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.rename-success").replace("%name%", newName)));
            });
            return;
        }

        if (plugin.getAddingMembers().containsKey(uuid)) {
            event.setCancelled(true);
            String newName = event.getMessage();
            String regionId = plugin.getAddingMembers().remove(uuid);

            if (newName.equalsIgnoreCase("cancelar") || newName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            // Looking up a player by name may block on a profile lookup, so it runs async, and its
            // result is then used on the main thread.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                OfflinePlayer target = Bukkit.getOfflinePlayer(newName);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Only names of players who have joined before or are online are accepted; any
                    // other name gets the player-not-found message.
                    if (target != null && (target.hasPlayedBefore() || target.isOnline())) {
                        try {
                            // The region is looked up in the player's current world. If that world
                            // has no manager or no such region, the owner check is skipped and the
                            // add goes ahead, as it also does when the lookup throws.
                            RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                            if (rm != null && rm.hasRegion(regionId)) {
                                ProtectedRegion pr = rm.getRegion(regionId);
                                // Existing owners and the sender themself are refused as members.
                                if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                    player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.already-owner", "&c✘ The player is already an owner of this protection!")));
                                    return;
                                }
                            }
                        } catch (Exception ignored) {}

                        // For the reply "Steve" this runs "ps add Steve" as the player, using the
                        // name from the lookup result.
                        player.performCommand("ps add " + target.getName());
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-member-success").replace("%name%", target.getName())));
                        
                        // The members list reopens 15 ticks later (about 0.75 s at 20 ticks per
                        // second), after the dispatched command has run.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getMenuListener().openPlayersList(player, regionId, "members"), 15L);
                    } else {
                        player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.player-not-found", "&c✘ The player does not exist.")));
                    }
                });
            });
            return;
        }

        if (plugin.getAddingOwners().containsKey(uuid)) {
            event.setCancelled(true);
            String newName = event.getMessage();
            String regionId = plugin.getAddingOwners().remove(uuid);

            if (newName.equalsIgnoreCase("cancelar") || newName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                OfflinePlayer target = Bukkit.getOfflinePlayer(newName);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Unlike the member branch, no region lookup is made here; the only refusal is
                    // a player naming themself.
                    if (target != null && (target.hasPlayedBefore() || target.isOnline())) {
                        if (player.getUniqueId().equals(target.getUniqueId())) {
                            player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.already-owner-self", "&c✘ You are already an owner of this protection.")));
                            return;
                        }
                        player.performCommand("ps addowner " + target.getName());
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-owner-success").replace("%name%", target.getName())));
                        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getMenuListener().openPlayersList(player, regionId, "owners"), 15L);
                    } else {
                        player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.player-not-found", "&c✘ The player does not exist.")));
                    }
                });
            });
            return;
        }

        if (plugin.getAddingBanned().containsKey(uuid)) {
            event.setCancelled(true);
            String targetName = event.getMessage();
            String regionId = plugin.getAddingBanned().remove(uuid);
            
            if (targetName.equalsIgnoreCase("cancelar") || targetName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (target != null && (target.hasPlayedBefore() || target.isOnline())) {
                        
                        try {
                            RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                            if (rm != null && rm.hasRegion(regionId)) {
                                ProtectedRegion pr = rm.getRegion(regionId);
                                // Owners of the region and the sender cannot be banned; as with
                                // members, a missing region or a failed lookup skips this check.
                                if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                    player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.cannot-ban-owner", "&c✘ You cannot ban the owner of the protection!")));
                                    return;
                                }
                            }
                        } catch (Exception ignored) {}

                        // Bans are kept in the plugin's data file under regions.<regionId>.banned
                        // as UUID strings. The UUID is appended only if it is absent, and the file
                        // is saved only when the list changed.
                        List<String> banned = plugin.getDataConfig().getStringList("regions." + regionId + ".banned");
                        if (!banned.contains(target.getUniqueId().toString())) {
                            banned.add(target.getUniqueId().toString());
                            plugin.getDataConfig().set("regions." + regionId + ".banned", banned);
                            plugin.saveData();
                        }
                        // Besides recording the ban, the target is dropped from the protection
                        // with ps remove; this runs even if the UUID was already listed.
                        player.performCommand("ps remove " + target.getName());
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-banned-success").replace("%name%", target.getName())));
                        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getMenuListener().openPlayersList(player, regionId, "banned"), 15L);
                    } else {
                        player.sendMessage(Utils.colorPapi(player, plugin.getConfig().getString("messages.player-not-found", "&c✘ The player does not exist.")));
                    }
                });
            });
            return;
        }
    }
}
