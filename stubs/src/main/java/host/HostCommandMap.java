// Stand-in for the server's command map: commands by name and by fallbackprefix:name.
package host;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

final class HostCommandMap implements CommandMap {
    private final Map<String, Command> commands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        commands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + name, command);
        // Aliases are not registered, whereas Bukkit's command map also maps each of the command's
        // aliases.
        return commands.putIfAbsent(name, command) == null;
    }

    @Override
    public Command getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
