// Stand-in for WorldGuard 7's flag lookup.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class Flags {
    private Flags() {
    }

    public static Flag<?> fuzzyMatchFlag(FlagRegistry flagRegistry, String id) {
        for (Flag<?> flag : flagRegistry.getAll()) {
            if (flag.getName().replace("-", "").equalsIgnoreCase(id.replace("-", ""))) return flag;
        }
        return null;
    }
}
