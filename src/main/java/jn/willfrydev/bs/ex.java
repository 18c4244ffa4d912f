package jn.willfrydev.bs;

import jn.willfrydev.xPsMenu;

/**
 * Keeps the plugin instance that onEnable hands it.
 */
public final class ex {

    private static xPsMenu plugin;

    private ex() {
    }

    public static void init(xPsMenu instance) {
        plugin = instance;
    }
}
