// Stand-in for the Spigot API's console sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
