// Stand-in for WorldGuard 7's flag registry.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import java.util.Collection;

public interface FlagRegistry {
    Collection<Flag<?>> getAll();
}
