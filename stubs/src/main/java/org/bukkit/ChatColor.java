// Stand-in for the Spigot API's chat colours: only the colour stripping that the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    ;

    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }
}
