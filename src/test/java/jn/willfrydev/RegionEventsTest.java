/*
 * Checks what players see on entering or leaving a protection, how banned players are pushed back,
 * and the messages for protections made and removed. Movement is checked on ticks, so tests move a
 * player and then run ten or more ticks. Bans are written straight into the plugin's live data
 * configuration rather than the file.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 19 and 20: entering and leaving protections, bans, and protections made and removed. */
class RegionEventsTest extends PluginHarness {

    @Test
    void enteringAndLeavingShowTheOwnersMessages() {
        run("join alice", "join bob", "tp bob 0 64 50", "protect alice 10 64 0 DIAMOND_BLOCK");
        tick(10);
        // bob at z 50 is outside the new region, so no title may appear.
        assertFalse(saw("bob: [title]"));
        run("tp bob 0 64 5");
        tick(10);
        // Entering gives a chat line, a title naming the owner and an action bar; leaving gives a
        // chat line and an action bar.
        assertTrue(out.contains("bob: [xPsMenu] Entraste en la protección de alice"));
        assertTrue(out.contains("bob: [title] alice / Protección de alice"));
        assertTrue(out.contains("bob: [action bar] Estás en la protección de alice"));
        run("tp bob 0 64 50");
        tick(10);
        assertTrue(out.contains("bob: [xPsMenu] Saliste de la protección de alice"));
        assertTrue(out.contains("bob: [action bar] Saliste de la protección de alice"));
    }

    @Test
    void bannedPlayersArePushedBack() {
        run("join alice", "join bob", "protect alice 10 64 0 DIAMOND_BLOCK");
        // bob joins inside the region; once his UUID is banned, he is pushed by 0, 0.5, -1.5 with
        // a warning and a sound, and never gets the enter message that alice gets.
        plugin.getDataConfig().set("regions.ps10x64y0z.banned", List.of(id("bob").toString()));
        tick(10);
        assertTrue(out.contains("bob: [pushed] 0.0,0.5,-1.5"));
        assertTrue(out.contains("bob: ¡ALTO! Estás baneado de esta protección."));
        assertTrue(out.contains("bob: [sound] ENTITY_VILLAGER_NO"));
        assertFalse(saw("bob: [xPsMenu] Entraste"));
        assertTrue(saw("alice: [xPsMenu] Entraste"));
    }

    @Test
    void aPlayerBannedInsideIsWarnedOnceAndEntersAgainWhenLetOff() {
        run("join alice", "join bob", "protect alice 10 64 0 DIAMOND_BLOCK", "tp bob 0 64 5");
        tick(10);
        // Banned while already inside, bob must be warned and hear the sound exactly once over 30
        // ticks, not on every check.
        plugin.getDataConfig().set("regions.ps10x64y0z.banned", List.of(id("bob").toString()));
        tick(30);
        assertEquals(1, out.stream().filter(line -> line.contains("bob: ¡ALTO!")).count());
        assertEquals(1, out.stream().filter(line -> line.contains("bob: [sound] ENTITY_VILLAGER_NO")).count());
        // Clearing the ban lets him enter again, giving a second enter message.
        plugin.getDataConfig().set("regions.ps10x64y0z.banned", List.of());
        tick(10);
        assertEquals(2, out.stream().filter(line -> line.contains("bob: [xPsMenu] Entraste")).count());
        run("tp bob 0 64 50");
        tick(10);
        assertTrue(saw("bob: [xPsMenu] Saliste de la protección de alice"));
    }

    @Test
    void protectionsMadeAndRemovedAreAnnounced() {
        run("join alice", "protect alice 10 64 0 DIAMOND_BLOCK");
        assertTrue(out.contains("alice: ✔ Protección creada. Agáchate y haz clic derecho en el bloque para gestionarla."));
        // Reclaiming removes the only region and brings the removal message.
        run("cmd alice ps reclaim");
        assertTrue(out.contains("alice: ✔ Protección eliminada."));
        assertEquals(0, regions().getRegions().size());
    }
}
