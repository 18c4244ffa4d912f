// Stand-in for the Spigot API's file-backed configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public void save(File file) throws IOException {
        // Spigot creates missing parent folders first; this does not.
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
