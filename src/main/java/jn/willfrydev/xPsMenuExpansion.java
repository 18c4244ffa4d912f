/*
 * Identifies this plugin's expansion to PlaceholderAPI, reading the author list and version from
 * the plugin descriptor on each call rather than storing them.
 */
package jn.willfrydev;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/**
 * The plugin's PlaceholderAPI expansion, registered under "xpsmenu" when PlaceholderAPI is loaded.
 */
public class xPsMenuExpansion extends PlaceholderExpansion {

    private final xPsMenu plugin;

    public xPsMenuExpansion(xPsMenu plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "xpsmenu";
    }

    @Override
    public String getAuthor() {
        // Two listed authors A and B give "A, B"; an empty author list gives an empty string.
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }
}
