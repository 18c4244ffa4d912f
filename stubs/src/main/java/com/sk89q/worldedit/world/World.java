// Stand-in for WorldEdit 7's world.
package com.sk89q.worldedit.world;

public interface World {
}
