/*
 * Checks the protection menu that a player opens by sneaking and right-clicking their protection
 * block, and the submenus and actions reached from it. Tests create the region with the harness's
 * protect line, open the menu and click slots by number. They then read items, data/data.yml,
 * WorldGuard flags and the captured output. Ticks are run wherever the effect follows a scheduler
 * delay, such as redrawn lore, particles and delayed commands.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;

/** Jobs 8, 9, 16, 17, 18, 21 and 22: a protection's menu, its flags and actions. */
class MenuTest extends PluginHarness {

    @Test
    void ownerOpensTheProtectionMenuOthersAreRefused() {
        aliceProtects();
        run("sneak alice", "rightclick alice 10 64 0");
        assertEquals("gui", menu("alice"));
        // Slot 10 shows the region id as both name and id, with the block visible and particles
        // hidden as the starting states.
        assertEquals("DIAMOND_BLOCK ps10x64y0z | ID: ps10x64y0z | Nombre: ps10x64y0z | Bloque: Visible ✔ | Partículas: Oculto ✘",
                item("alice", 10));
        // Opening the menu records the protection block's material in the data file under the
        // region id.
        assertEquals("DIAMOND_BLOCK", data().getString("regions.ps10x64y0z.material"));
        run("sneak bob", "rightclick bob 10 64 0");
        // A player who does not own the region gets no menu, only a refusal message and a sound.
        assertNull(menu("bob"));
        assertTrue(saw("bob: ✘ Esta protección no es tuya."));
        assertTrue(saw("bob: [sound] ENTITY_VILLAGER_NO"));
    }

    @Test
    void aSmallerProtectionMenuOpens() throws Exception {
        // Shrinks the protection menu from 54 to 27 slots; it must still open with the info item
        // in slot 10.
        edit("gui/gui.yml", "size: 54", "size: 27");
        run("psmenu reload");
        aliceOpensMenu();
        assertEquals("gui", menu("alice"));
        assertTrue(item("alice", 10).startsWith("DIAMOND_BLOCK ps10x64y0z"));
    }

    @Test
    void withoutSneakingOnlyAnEmptyHandOpensItAndOnlyWithBedrockSupport() throws Exception {
        aliceProtects();
        // Without sneaking, holding an item opens nothing, while an empty hand opens the menu as
        // long as bedrock-support is on.
        run("op alice", "hold alice STONE", "rightclick alice 10 64 0");
        assertNull(menu("alice"));
        run("hold alice AIR", "rightclick alice 10 64 0");
        assertEquals("gui", menu("alice"));
        // With bedrock-support off, the non-sneaking right click leaves the already open selector
        // in place.
        edit("config.yml", "bedrock-support: true", "bedrock-support: false");
        run("psmenu reload", "cmd alice psmenu", "rightclick alice 10 64 0");
        assertEquals("selector", menu("alice"));
    }

    @Test
    void flagClicksSetTheRegionFlagAndTheMenuShowsIt() {
        aliceOpensMenu();
        // Slot 12 opens the flags menu, where slot 19 holds pvp, starting unset.
        run("click alice 12");
        assertEquals("flags", menu("alice"));
        assertTrue(item("alice", 19).contains("Estado: Por defecto ⚬"));
        // A left click sets ALLOW and a right click sets DENY on the region itself; the lore only
        // changes after some ticks.
        run("click alice 19 left");
        StateFlag pvp = (StateFlag) Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), "pvp");
        assertEquals(StateFlag.State.ALLOW, regions().getRegion("ps10x64y0z").getFlag(pvp));
        tick(10);
        assertTrue(item("alice", 19).contains("Estado: Permitido ✔"));
        run("click alice 19 right");
        assertEquals(StateFlag.State.DENY, regions().getRegion("ps10x64y0z").getFlag(pvp));
        tick(10);
        assertTrue(item("alice", 19).contains("Estado: No permitido ✘"));
    }

    @Test
    void deleteReclaimsTheProtection() {
        aliceOpensMenu();
        // Slot 34 runs /ps reclaim as the player one tick later, which removes the region and
        // brings the removal message.
        run("click alice 34");
        tick(1);
        assertTrue(saw("alice issued server command: /ps reclaim"));
        assertFalse(regions().hasRegion("ps10x64y0z"));
        assertTrue(saw("alice: ✔ Protección eliminada."));
    }

    @Test
    void particlesToggleAndShowAboveOwnRegionsNearby() {
        aliceOpensMenu();
        // Slot 30 turns on the particle flag in the data file; for block 10 64 0, the particles
        // appear at its centre 2.2 above, at 10.5 66.2 0.5.
        run("click alice 30");
        assertTrue(data().getBoolean("regions.ps10x64y0z.particles", false));
        tick(40);
        assertTrue(saw("alice: [particle] VILLAGER_HAPPY x5 at world 10.5 66.2 0.5"));
        assertFalse(saw("ENCHANTMENT_TABLE"));
        assertTrue(item("alice", 30).contains("Ahora: Visible ✔"));
        // After slot 28 hides the block, a different particle is drawn one block lower, at 65.2.
        run("click alice 28");
        tick(40);
        assertTrue(saw("alice: [particle] ENCHANTMENT_TABLE x5 at world 10.5 65.2 0.5"));
        run("click alice 30");
        assertFalse(data().getBoolean("regions.ps10x64y0z.particles", true));
        // With particles off and the player 50 blocks away, clearing out leaves only the lines of
        // the next 40 ticks to check.
        run("tp alice 10 64 50");
        out.clear();
        tick(40);
        assertFalse(saw("ENCHANTMENT_TABLE"), "30 blocks away");
    }

    @Test
    void particlesFindTheBlockOfRegionsAtNegativeCoordinates() {
        // For block -20 64 -30 the point is -19.5 66.2 -29.5, so adding 0.5 to find the centre
        // also holds below zero.
        run("join alice", "protect alice -20 64 -30 DIAMOND_BLOCK", "tp alice -20 64 -30", "op alice", "sneak alice",
                "rightclick alice -20 64 -30", "click alice 30");
        tick(40);
        assertTrue(saw("alice: [particle] VILLAGER_HAPPY x5 at world -19.5 66.2 -29.5"));
    }

    @Test
    void menuActionsRunCommandsMessagesMenusAndClose() {
        aliceOpensMenu();
        // Slot 10 sends a chat line, 28 runs /ps hide, 32 opens the list, 49 of the list goes back
        // to the selector, a right click on selector slot 13 prints help in the console, and 15
        // closes the menu after a tick.
        run("click alice 10");
        assertTrue(saw("alice: Protección ps10x64y0z"));
        run("click alice 28");
        assertTrue(saw("alice issued server command: /ps hide"));
        tick(10);
        assertTrue(item("alice", 10).contains("Bloque: Oculto ✘"));
        run("click alice 32");
        assertEquals("list", menu("alice"));
        run("click alice 49");
        assertEquals("selector", menu("alice"));
        run("click alice 13 right");
        assertTrue(out.contains("/psmenu help - Muestra esta ayuda."));
        assertTrue(saw("alice: Ayuda enviada a la consola."));
        run("click alice 15");
        tick(1);
        assertNull(menu("alice"));
    }

    @Test
    void actionParsingRulesHold() throws Exception {
        // Turns the close button's action into NONE and gives slot 13 an added DELAY_CMD action
        // whose delay is not a number.
        edit("gui/selector.yml", "action: \"[CLOSE]\"", "action: \"NONE\"");
        edit("gui/selector.yml", "action_left: \"[PLAYER] psmenu help\"",
                "action: \"[DELAY_CMD] soon psmenu help\"\n      action_left: \"[PLAYER] psmenu help\"");
        run("psmenu reload", "join alice", "op alice", "cmd alice psmenu", "click alice 15", "click alice 13 right");
        tick(40);
        // After 40 ticks the selector must still be open and no help must have run, while the
        // click sound still played.
        assertEquals("selector", menu("alice"));
        assertFalse(saw("psmenu help"));
        assertTrue(saw("alice: [sound] UI_BUTTON_CLICK"));
    }

    @Test
    void clicksAndDragsInMenusAreCancelled() {
        aliceOpensMenu();
        // Clicking and dragging a filler pane must leave it in its slot, and no "went through"
        // line may be logged.
        run("click alice 0", "drag alice 0");
        assertTrue(item("alice", 0).startsWith("GRAY_STAINED_GLASS_PANE"));
        assertFalse(saw("went through"));
    }

    @Test
    void placeholderApiFillsMenuTexts() {
        // Registers an expansion that answers test_<param> with the param and the player's name,
        // so %test_home% in the region name becomes "home of alice" in the menu title.
        new PlaceholderExpansion() {
            public String getIdentifier() {
                return "test";
            }

            public String getAuthor() {
                return "test";
            }

            public String getVersion() {
                return "1";
            }

            @Override
            public String onRequest(OfflinePlayer player, String params) {
                return params + " of " + player.getName();
            }
        }.register();
        aliceProtects();
        run("cmd alice ps name %test_home%", "op alice", "sneak alice", "rightclick alice 10 64 0");
        assertTrue(saw("alice: [menu] Protección home of alice (54 slots)"));
    }
}
