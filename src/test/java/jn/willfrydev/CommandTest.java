/*
 * Drives the loaded plugin through console lines to check enabling and disabling, the /psmenu
 * command with its help, reload and clearall subcommands, the open cooldown, menu sizing, tab
 * completion and aliases. Each test starts with its own server and data folder from the shared
 * harness. It acts with run, then reads back the captured output, the open menu, files on disk and
 * the WorldGuard regions.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 7: enabling, /psmenu and its subcommands, tab completion and aliases. */
class CommandTest extends PluginHarness {

    @Test
    void enableWritesTheFilesAndRegistersEverything() {
        // The defaults written on enable include the nested gui and gui/extra menu files and the
        // data file under data/.
        for (String path : new String[] {"config.yml", "gui/gui.yml", "gui/flags.yml", "gui/selector.yml", "gui/list.yml",
                "gui/extra/members.yml", "gui/extra/owners.yml", "gui/extra/banned.yml", "gui/extra/manage.yml",
                "gui/extra/online_players.yml", "data/data.yml"}) {
            // Passing the path as the message makes a failure name the missing file.
            assertTrue(file(path).isFile(), path);
        }
        assertTrue(saw("[xPsMenu] v1.0.2 - Plugin Enabled Successfully!"));
        assertTrue(PlaceholderAPI.isRegistered("xpsmenu"));
        // Stops the server inside the test so the disable message can be checked; the harness's
        // own stop still runs after the test.
        server.stop();
        assertTrue(saw("[xPsMenu] Plugin Disabled!"));
    }

    @Test
    void olderDataFileIsMovedIntoDataFolderUnlessOneIsThere() throws Exception {
        // Writes a data file at the top-level location while data/data.yml already exists from
        // enable.
        Files.writeString(file("data.yml").toPath(), "regions:\n  ps1x2y3z:\n    particles: true\n");
        run("psmenu reload");
        // With both files present, the reload keeps data/data.yml, so the flag from the top-level
        // file is not seen.
        assertFalse(data().getBoolean("regions.ps1x2y3z.particles", false), "an existing data/data.yml is kept");
        assertTrue(file("data/data.yml").delete());
        // With data/data.yml deleted, this reload moves the top-level file into data/, and its
        // flag becomes readable there.
        run("psmenu reload");
        assertFalse(file("data.yml").exists());
        assertTrue(data().getBoolean("regions.ps1x2y3z.particles", false));
    }

    @Test
    void psmenuOpensTheSelectorOnceAWhileForPlayersOnly() {
        run("join bob", "cmd bob psmenu");
        assertEquals("selector", menu("bob"));
        assertEquals("BOOK Tus protecciones | Las protecciones de las que eres dueño o miembro.", item("bob", 11));
        run("cmd bob psmenu");
        // With the 5-second cooldown, the remaining time shown may be 4 or 5 seconds depending on
        // how much time passed between the two opens.
        assertTrue(saw("bob: ✘ Espera 4s para volver a abrir el menú.") || saw("bob: ✘ Espera 5s"));
        run("psmenu");
        // out.contains needs an exact whole line, unlike saw, which searches for a substring.
        assertTrue(out.contains(" ✘ Error! This command can only be used by players."));
        run("cmd bob psmenu nope");
        // An unknown subcommand answers with the usage line.
        assertTrue(saw("bob: /psmenu [help|reload|clearall [confirm]]"));
    }

    @Test
    void cooldownNeverSaysZeroSecondsAndOperatorsSkipIt() throws Exception {
        // With a 1-second cooldown, an immediate second open must still report 1s rather than 0s.
        edit("config.yml", "menu-cooldown: 5", "menu-cooldown: 1");
        run("psmenu reload", "join bob", "cmd bob psmenu", "cmd bob psmenu");
        assertTrue(saw("bob: ✘ Espera 1s para volver a abrir el menú."));
        // An operator opening twice in a row must get no wait message.
        run("join alice", "op alice", "cmd alice psmenu", "cmd alice psmenu");
        assertFalse(saw("alice: ✘ Espera"));
    }

    @Test
    void helpShowsAdminLinesToAdminsOnly() {
        run("join bob", "cmd bob psmenu help");
        assertTrue(saw("bob: /psmenu help - Muestra esta ayuda."));
        assertFalse(saw("bob: /psmenu reload"));
        run("join alice", "op alice", "cmd alice psmenu help");
        assertTrue(saw("alice: /psmenu reload - Recarga la configuración y los menús."));
    }

    @Test
    void reloadReadsConfigAndMenusAgainForAdminsAndConsole() throws Exception {
        // Changes a config message and the selector title on disk so the reload can be seen to
        // pick up both files.
        edit("config.yml", "&aRecargado.", "&aListo.");
        edit("gui/selector.yml", "&0Protecciones", "&0Menú nuevo");
        run("join bob", "cmd bob psmenu reload");
        // A non-admin reload is refused, and the new message must not appear anywhere.
        assertTrue(saw("bob: ✘ No tienes permiso para hacer eso."));
        assertFalse(saw("Listo."));
        run("psmenu reload");
        assertTrue(out.contains("[xPsMenu] Listo."));
        run("cmd bob psmenu");
        // 27 slots is the selector's unedited size.
        assertTrue(saw("bob: [menu] Menú nuevo (27 slots)"));
    }

    @Test
    void menuSizesAreRoundedToRowsAndClamped() throws Exception {
        run("join alice", "op alice");
        // Each pair is the configured size and the expected inventory size: 10 rounds up to 18
        // (two rows of nine), 60 is capped at 54, and -3 is raised to one row of 9.
        for (String[] size : new String[][] {{"10", "18"}, {"60", "54"}, {"-3", "9"}}) {
            edit("gui/selector.yml", "size: 27", "size: " + size[0]);
            run("psmenu reload", "cmd alice psmenu");
            assertEquals(Integer.parseInt(size[1]), server.player("alice").getOpenInventory().getTopInventory().getSize());
            // Puts the default back so the next replace finds "size: 27" again.
            edit("gui/selector.yml", "size: " + size[0], "size: 27");
        }
    }

    @Test
    void clearallWarnsThenRemovesEveryPsRegion() {
        // Two ps regions come from protect, and a third region named spawn is added straight into
        // WorldGuard, giving 3 regions.
        run("join alice", "op alice", "protect alice 10 64 0 DIAMOND_BLOCK", "protect alice 100 64 100 GOLD_BLOCK");
        regions().addRegion(new ProtectedCuboidRegion("spawn", BlockVector3.at(0, 0, 0), BlockVector3.at(1, 1, 1)));
        run("cmd alice psmenu clearall");
        assertTrue(saw("alice: To confirm total destruction, use: /psmenu clearall confirm"));
        // Without confirm, no region is removed.
        assertEquals(3, regions().getRegions().size());
        // Confirmed from the console, only the two ps regions are removed and spawn stays.
        run("psmenu clearall confirm");
        assertTrue(out.contains("✔ Successfully removed 2 protections"));
        assertEquals("[spawn]", regions().getRegions().keySet().toString());
        // A non-admin is refused even when adding confirm.
        run("join bob", "cmd bob psmenu clearall confirm");
        assertTrue(saw("bob: ✘ No tienes permiso para hacer eso."));
    }

    @Test
    void tabCompletionOffersAdminSubcommandsToAdminsOnly() {
        // A trailing space asks for completions of an empty next argument; "clearall c" should
        // complete to confirm only for the admin, and "r" narrows to reload.
        run("join bob", "join alice", "op alice", "tab bob psmenu ", "tab alice psmenu ", "tab alice psmenu clearall c",
                "tab bob psmenu clearall c", "tab alice psmenu r");
        assertTrue(out.contains("bob: [tab] help"));
        assertTrue(out.contains("alice: [tab] help, reload, clearall"));
        assertTrue(out.contains("alice: [tab] confirm"));
        // The non-admin's completion of "clearall c" is empty, printed as the bare prefix line.
        assertTrue(out.contains("bob: [tab] "));
        assertTrue(out.contains("alice: [tab] reload"));
    }

    @Test
    void aliasesRunPsmenuAlsoUnderThePluginPrefix() {
        // protecciones is an alias of psmenu, and the prefixed form xpsmenu:protecciones also
        // passes its arguments on.
        run("join bob", "cmd bob protecciones");
        assertEquals("selector", menu("bob"));
        run("cmd bob xpsmenu:protecciones help");
        assertTrue(saw("bob: /psmenu help - Muestra esta ayuda."));
    }
}
