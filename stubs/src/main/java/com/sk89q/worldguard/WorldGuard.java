// Stand-in for WorldGuard 7's entry point: the region container and the registry of the menus' twelve state flags.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    private final RegionContainer container = new RegionContainer() {
    };
    /**
     * The registry holds only these twelve state flags, whereas WorldGuard also registers many
     * others, such as build and use.
     */
    private final List<Flag<?>> flags = Stream.of("entry", "mob-spawning", "tnt", "wither-damage", "lava-flow",
            "fire-spread", "creeper-explosion", "pvp", "fall-damage", "interact", "chest-access", "ride")
            .map(StateFlag::new).collect(Collectors.toList());

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public WorldGuardPlatform getPlatform() {
        return () -> container;
    }

    public FlagRegistry getFlagRegistry() {
        return () -> flags;
    }
}
