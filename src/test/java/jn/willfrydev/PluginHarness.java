package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;

import host.HostServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with the plugin loaded from the build, as the host loads its jar, and
 * acts through the host's console lines.
 */
abstract class PluginHarness {

    @TempDir
    File dir;

    final List<String> out = new ArrayList<>();
    HostServer server;
    xPsMenu plugin;

    @BeforeEach
    void start() throws Exception {
        server = new HostServer(dir, out::add);
        plugin = (xPsMenu) server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    boolean saw(String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    /** The menu type of the player's open menu, or null with none open. */
    String menu(String player) {
        InventoryView view = server.player(player).getOpenInventory();
        return view == null ? null : ((PsMenuHolder) view.getTopInventory().getHolder()).getMenuType();
    }

    /** Material, name and lore of a slot of the player's open menu, colours stripped. */
    String item(String player, int slot) {
        ItemStack item = server.player(player).getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) return null;
        return ChatColor.stripColor(item.getType() + " " + item.getItemMeta().getDisplayName() + " | "
                + String.join(" | ", item.getItemMeta().getLore()));
    }

    UUID id(String player) {
        return server.player(player).getUniqueId();
    }

    File file(String path) {
        return new File(dir, "plugins/xPsMenu/" + path);
    }

    YamlConfiguration data() {
        return YamlConfiguration.loadConfiguration(file("data/data.yml"));
    }

    void edit(String path, String from, String to) throws IOException {
        Path p = file(path).toPath();
        Files.writeString(p, Files.readString(p).replace(from, to));
    }

    RegionManager regions() {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(Bukkit.getWorlds().get(0)));
    }

    /** alice owns ps10x64y0z, a diamond block whose region takes in 0 64 0, where alice and bob stand. */
    void aliceProtects() {
        run("join alice", "join bob", "protect alice 10 64 0 DIAMOND_BLOCK");
    }

    /** alice, an operator so that no cooldown stops her, opens the protection's menu. */
    void aliceOpensMenu() {
        aliceProtects();
        run("op alice", "sneak alice", "rightclick alice 10 64 0");
    }
}
