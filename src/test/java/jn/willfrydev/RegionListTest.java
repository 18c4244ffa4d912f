/*
 * Checks the list of protections a player owns or is a member of, opened from selector slot 11,
 * with its filter button, left-click teleport and right-click menu. Setup gives alice one region
 * of her own and membership in one of bob's. A third region of bob's stays off her list.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: the list of the player's protections, its filter, teleport and menu. */
class RegionListTest extends PluginHarness {

    @BeforeEach
    void aliceOwnsOneAndIsMemberOfAnother() {
        // bob is teleported onto his emerald region before adding alice, and his gold region is
        // left without her.
        run("join alice", "join bob", "protect alice 10 64 0 DIAMOND_BLOCK", "protect bob 100 64 100 EMERALD_BLOCK",
                "tp bob 100 64 100", "cmd bob ps add alice", "protect bob 200 64 200 GOLD_BLOCK", "cmd alice psmenu",
                "click alice 11");
        tick(2);
    }

    @Test
    void filterCyclesThroughAllOwnerAndMember() {
        // Slot 4 is the filter, cycling all, owners, members and back to all; entries start at
        // slot 10 and show the owner and member counts.
        assertTrue(item("alice", 4).contains("> TODOS"));
        assertTrue(item("alice", 10).startsWith("BEDROCK ps10x64y0z | ID: ps10x64y0z | Dueños: 1 Miembros: 0"));
        assertTrue(item("alice", 11).contains("ps100x64y100z"));
        assertFalse(item("alice", 12).contains("ps200"));
        run("click alice 4");
        tick(2);
        assertTrue(item("alice", 4).contains("> Dueños"));
        assertTrue(item("alice", 10).contains("ps10x64y0z"));
        assertFalse(item("alice", 11).contains("ps100"));
        run("click alice 4");
        tick(2);
        assertTrue(item("alice", 4).contains("> Miembros"));
        assertTrue(item("alice", 10).contains("ps100x64y100z"));
        run("click alice 4");
        tick(2);
        assertTrue(item("alice", 4).contains("> TODOS"));
    }

    @Test
    void leftClickTeleportsAfterThreeSecondsRightClickOpensTheMenu() {
        // A left click closes the menu: no /ps home runs within 61 ticks of the click, and it has
        // run by 63, about three seconds; the player lands at 100.5 65.0 100.5.
        run("click alice 11");
        tick(2);
        assertNull(menu("alice"));
        assertTrue(saw("alice: Teletransportando en 3 segundos, no te muevas..."));
        tick(59);
        assertFalse(saw("/ps home"));
        tick(2);
        assertTrue(saw("alice issued server command: /ps home ps100x64y100z"));
        assertTrue(saw("alice: [teleported] world 100.5 65.0 100.5"));
        run("op alice", "cmd alice psmenu", "click alice 11");
        tick(2);
        // A right click on an entry opens that region's protection menu.
        run("click alice 10 right");
        assertEquals("gui", menu("alice"));
        assertTrue(item("alice", 10).contains("ID: ps10x64y0z"));
    }

    @Test
    void movingCancelsTheTeleportAndOperatorsGoAtOnce() {
        run("click alice 10");
        tick(2);
        // Moving 8 blocks during the wait cancels the teleport.
        run("tp alice 2 64 0");
        tick(80);
        assertTrue(saw("alice: ✘ Teletransporte cancelado: te moviste."));
        assertFalse(saw("/ps home"));
        out.clear();
        // A cooldown of 0 in the live config lets alice reopen the menu at once without being an
        // operator.
        plugin.getConfig().set("menu-cooldown", 0);
        run("cmd alice psmenu", "click alice 11");
        tick(2);
        run("click alice 10");
        tick(2);
        // Moves her into a minimal world named world_nether, so only the change of world can
        // cancel the wait.
        server.player("alice").teleport(new Location(new World() {
            public String getName() {
                return "world_nether";
            }

            public Block getBlockAt(int x, int y, int z) {
                return null;
            }

            public void spawnParticle(Particle particle, Location location, int count, double x, double y, double z, double extra) {
            }
        }, 0, 64, 0));
        tick(80);
        assertTrue(saw("alice: ✘ Teletransporte cancelado: te moviste."), "a change of world cancels it");
        assertFalse(saw("/ps home"));
        // As an operator, the teleport happens within 2 ticks of the click, with the teleport
        // sound, to 10.5 65.0 0.5.
        run("tp alice 0 64 0", "op alice", "cmd alice psmenu", "click alice 11");
        tick(2);
        run("click alice 10");
        tick(2);
        assertTrue(saw("alice: [teleported] world 10.5 65.0 0.5"));
        assertTrue(saw("alice: [sound] ENTITY_ENDERMAN_TELEPORT"));
    }
}
