package jn.willfrydev.api;

import jn.willfrydev.xPsMenu;

/**
 * Entry point for other plugins. It keeps the plugin instance that onEnable hands it.
 */
public final class xPsMenuAPI {

    private static xPsMenu plugin;

    private xPsMenuAPI() {
    }

    public static void initialize(xPsMenu instance) {
        plugin = instance;
    }
}
