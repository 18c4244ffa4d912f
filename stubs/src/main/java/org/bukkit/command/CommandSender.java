// Stand-in for the Spigot API's command sender, with the permission checks it inherits.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
