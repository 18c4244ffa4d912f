// Stand-in for the server: players, the world, commands, plugins, the scheduler and the console lines of HOST.md.
package host;

import dev.espi.protectionstones.ProtectionStones;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public final class HostServer implements Server {
    private final CommandMap commandMap = new HostCommandMap();
    private final HostPluginManager pluginManager = new HostPluginManager();
    private final HostScheduler scheduler = new HostScheduler();
    private final Map<String, HostPlayer> players = new LinkedHashMap<>();
    private final HostWorld world = new HostWorld(this, "world");
    private final JavaPluginLoader loader;
    private final Consumer<String> out;
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    public HostServer(File folder, Consumer<String> out) {
        this.out = out;
        loader = new JavaPluginLoader(this, new File(folder, "plugins"));
        Bukkit.setServer(this);
        for (String name : List.of("WorldEdit", "WorldGuard", "ProtectionStones", "PlaceholderAPI")) {
            // The four dependencies are registered as name-only plugins, so lookups by name find
            // them, but none of them is loaded or enabled.
            pluginManager.add(() -> name);
        }
        commandMap.register("protectionstones", ProtectionStones.command());
    }

    public JavaPlugin load(File file) throws Exception {
        JavaPlugin plugin = loader.loadPlugin(file);
        for (String dependency : plugin.getDescription().getDepend()) {
            if (pluginManager.getPlugin(dependency) == null) {
                // Bukkit reports a missing dependency with UnknownDependencyException rather than
                // IllegalStateException.
                throw new IllegalStateException(plugin.getName() + " needs the missing plugin " + dependency);
            }
        }
        pluginManager.add(plugin);
        plugin.getDescription().getCommands().forEach((name, info) -> commandMap.register(plugin.getName(),
                new PluginCommand(name).setUsage(info == null ? null : (String) info.get("usage"))));
        loader.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        // Plugins are disabled in the order getPlugins gives, while Bukkit disables them in
        // reverse.
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin) loader.disablePlugin((JavaPlugin) plugin);
        }
    }

    public void tick() {
        scheduler.tick();
        showMenus();
    }

    void print(String line) {
        out.accept(line);
    }

    public HostPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public void run(String line) {
        String[] a = line.trim().split(" +");
        String rest = a.length > 2 ? line.stripLeading().split(" +", 3)[2] : "";
        HostPlayer p = a.length > 1 ? player(a[1]) : null;
        switch (a[0]) {
            case "join":
                p = players.computeIfAbsent(a[1].toLowerCase(Locale.ROOT), k -> new HostPlayer(this, a[1], offlineId(a[1])));
                p.online = true;
                p.played = true;
                p.location = new Location(world, 0, 64, 0);
                print(p.getName() + " joined the game");
                break;
            case "quit":
                p.closeInventory();
                p.online = false;
                print(p.getName() + " left the game");
                break;
            case "op":
                p.op = true;
                break;
            case "tp":
                p.location = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                break;
            case "sneak":
                p.sneaking = !p.sneaking;
                break;
            case "hold":
                p.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(a[2])));
                break;
            case "protect":
                ProtectionStones.protect(p, block(a), Material.valueOf(a[5]));
                break;
            case "rightclick":
                pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(a)));
                break;
            case "click":
            case "drag":
                InventoryView view = p.getOpenInventory();
                if (view == null) {
                    p.show("[no menu open]");
                    break;
                }
                int slot = Integer.parseInt(a[2]);
                InventoryInteractEvent event = a[0].equals("drag") ? new InventoryDragEvent(view)
                        : new InventoryClickEvent(view, slot, a.length > 3 && a[3].equals("right") ? ClickType.RIGHT : ClickType.LEFT);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    // A click that goes through just empties the slot, where the server would move
                    // the item onto the cursor; a drag changes nothing.
                    if (event instanceof InventoryClickEvent) view.getTopInventory().setItem(slot, null);
                    p.show("[" + a[0] + " on slot " + slot + " went through]");
                }
                break;
            case "chat":
                // The line sent afterwards is built from the typed name and text, so changes that
                // listeners make to the event's message, format or recipients are not applied,
                // unlike the server.
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(p, rest);
                pluginManager.callEvent(chat);
                if (!chat.isCancelled()) getOnlinePlayers().forEach(to -> to.sendMessage("<" + a[1] + "> " + rest));
                break;
            case "cmd":
                p.performCommand(rest);
                break;
            case "tab":
                CommandSender sender = a[1].equals("console") ? console : p;
                String[] words = rest.split(" ", -1);
                Command command = commandMap.getCommand(words[0]);
                if (command != null) {
                    sender.sendMessage("[tab] " + String.join(", ", command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length))));
                }
                break;
            default:
                dispatchCommand(console, line.trim());
        }
        showMenus();
    }

    private org.bukkit.block.Block block(String[] a) {
        return world.getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void showMenus() {
        for (HostPlayer p : players.values()) {
            InventoryView view = p.getOpenInventory();
            if (view != null && ((HostInventory) view.getTopInventory()).changed) ((HostInventory) view.getTopInventory()).show(p);
        }
    }

    @Override
    public HostPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(HostPlayer::isOnline).collect(Collectors.toList());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (HostPlayer p : players.values()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return new HostPlayer(this, null, id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        HostPlayer p = player(name);
        return p != null ? p : new HostPlayer(this, name, offlineId(name));
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new HostInventory(owner, size, title);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commandMap.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // An exception thrown by the command propagates as it is, where Bukkit wraps it in a
        // CommandException.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }
}
