/*
 * Covers a protection's owner, member and banned lists, the per-player manage menu, and adding
 * players from the online-players menu or by typing a name in chat. Renaming through chat is
 * covered too. Lists are reached by clicking numbered slots and read after a couple of ticks. Bans
 * are read from data/data.yml, and owners and members from the WorldGuard region. The typed-name
 * tests put the region id straight into the plugin's adding maps, keyed by the player's UUID, so
 * that the next chat line is taken as a name.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 11 to 15: owners, members and banned players, the manage menu, adding, renaming. */
class PlayersTest extends PluginHarness {

    /**
     * Bans are stored as UUID strings under the region id.
     */
    private List<String> banned() {
        return data().getStringList("regions.ps10x64y0z.banned");
    }

    @Test
    void listsShowHeadsAndOpenTheManageMenuExceptForOwnersAndOneself() {
        aliceOpensMenu();
        // In the protection menu, slot 13 opens members, 14 owners and 15 banned; heads start at
        // slot 0.
        run("cmd alice ps add bob", "click alice 13");
        tick(2);
        assertEquals("players_members", menu("alice"));
        assertEquals("PLAYER_HEAD bob | Rol: Miembro | Clic para gestionar.", item("alice", 0));
        run("click alice 0");
        assertEquals("manage_members", menu("alice"));
        assertEquals("PLAYER_HEAD bob | Rol: Miembro", item("alice", 13));
        // Slot 22 of the manage menu returns to the member list.
        run("click alice 22");
        tick(2);
        assertEquals("players_members", menu("alice"));
        // Slot 50 goes back to the protection menu, from which slot 14 opens the owners.
        run("click alice 50", "click alice 14");
        tick(2);
        assertEquals("PLAYER_HEAD alice | Rol: Dueño | Clic para gestionar.", item("alice", 0));
        // Clicking one's own owner head keeps the owner list open with a refusal instead of
        // opening the manage menu.
        run("click alice 0");
        assertEquals("players_owners", menu("alice"));
        assertTrue(saw("alice: ✘ You cannot remove the owner of the protection!"));
    }

    @Test
    void manageMenuRemovesAndBansPlayers() {
        aliceOpensMenu();
        run("cmd alice ps add bob", "click alice 13");
        tick(2);
        // In the manage menu, slot 11 removes the player through /ps remove, and slot 15 bans.
        run("click alice 0", "click alice 11");
        tick(2);
        assertTrue(saw("alice issued server command: /ps remove bob"));
        assertFalse(regions().getRegion("ps10x64y0z").getMembers().contains(id("bob")));
        run("rightclick alice 10 64 0", "click alice 13");
        tick(2);
        // Slot 48 of the list opens the online players; picking bob adds him, and the 17 ticks let
        // the list reopen before his head is used to ban him.
        run("click alice 48", "click alice 0");
        tick(17);
        run("click alice 0", "click alice 15");
        tick(2);
        // The ban is stored as bob's UUID string.
        assertEquals(List.of(id("bob").toString()), banned());
        assertTrue(saw("alice: ✔ bob ha sido baneado de la protección."));
        run("rightclick alice 10 64 0", "click alice 15");
        tick(2);
        assertEquals("PLAYER_HEAD bob | Rol: Baneado | Clic para gestionar.", item("alice", 0));
        // From the banned list's manage menu, slot 11 lifts the ban and leaves an empty list.
        run("click alice 0", "click alice 11");
        tick(2);
        assertEquals(List.of(), banned());
        assertTrue(saw("alice: ✔ Jugador quitado de la lista."));
    }

    @Test
    void onlinePlayersMenuAddsMembersOwnersAndBans() {
        aliceOpensMenu();
        // With carol joined, slot 48 offers bob then carol as heads; alice herself is not offered,
        // so slot 2 stays empty.
        run("join carol", "click alice 14");
        tick(2);
        run("click alice 48");
        assertEquals("online_add_owners", menu("alice"));
        assertEquals("PLAYER_HEAD bob | Clic para elegir.", item("alice", 0));
        assertTrue(item("alice", 1).startsWith("PLAYER_HEAD carol"));
        assertNull(item("alice", 2));
        run("click alice 1");
        assertTrue(regions().getRegion("ps10x64y0z").getOwners().contains(id("carol")));
        assertTrue(saw("alice: ✔ carol ahora es dueño."));
        // About 17 ticks after a pick, the owner list is open again.
        tick(17);
        assertEquals("players_owners", menu("alice"));
        run("click alice 50", "click alice 13");
        tick(2);
        run("click alice 48", "click alice 0");
        assertTrue(regions().getRegion("ps10x64y0z").getMembers().contains(id("bob")));
        run("rightclick alice 10 64 0", "click alice 15");
        tick(2);
        // Picking bob from the banned list's online menu bans him and drops his membership.
        run("click alice 48", "click alice 0");
        tick(2);
        assertEquals(List.of(id("bob").toString()), banned());
        assertFalse(regions().getRegion("ps10x64y0z").getMembers().contains(id("bob")));
        tick(17);
        assertEquals("players_banned", menu("alice"));
        // Picking bob a second time must leave a single entry.
        run("click alice 48", "click alice 0");
        tick(2);
        assertEquals(List.of(id("bob").toString()), banned(), "a player is banned once");
    }

    @Test
    void anAutoFillerLeavesTheFreeSlotsToHeads() throws Exception {
        // Deletes the fixed slots line of the filler in the member and online-players menus.
        edit("gui/extra/members.yml", "    slots: [45, 46, 47, 49, 51, 52, 53]\n", "");
        edit("gui/extra/online_players.yml", "    slots: [45, 46, 47, 48, 50, 51, 52, 53]\n", "");
        run("psmenu reload");
        aliceOpensMenu();
        run("cmd alice ps add bob", "click alice 13");
        tick(2);
        // Heads still take slot 0, and the filler starts right after them.
        assertTrue(item("alice", 0).startsWith("PLAYER_HEAD bob"));
        assertTrue(item("alice", 1).startsWith("GRAY_STAINED_GLASS_PANE"));
        run("click alice 48");
        assertTrue(item("alice", 0).startsWith("PLAYER_HEAD bob"));
        // On a single page, slot 53 holds a filler pane rather than a next-page arrow.
        assertTrue(item("alice", 53).startsWith("GRAY_STAINED_GLASS_PANE"), "one page, no next arrow");
    }

    @Test
    void renameTakesTheNextChatLineOrACancel() {
        aliceOpensMenu();
        // Slot 16 waits for a chat line: "cancelar" cancels, and any other line renames through
        // /ps name one tick later without being shown as chat.
        run("click alice 16", "chat alice cancelar");
        assertTrue(saw("alice: Acción cancelada."));
        run("click alice 16", "chat alice Casa");
        tick(1);
        assertFalse(saw("<alice> Casa"));
        assertTrue(saw("alice issued server command: /ps name Casa"));
        assertTrue(saw("alice: ✔ Protección renombrada a Casa."));
        // Reopening shows the new name in slot 10 while the id stays the same.
        run("rightclick alice 10 64 0");
        assertTrue(item("alice", 10).startsWith("DIAMOND_BLOCK Casa | ID: ps10x64y0z | Nombre: Casa"));
        // With the prompt used up, chat reaches other players again.
        run("chat alice hola");
        assertTrue(saw("bob: <alice> hola"));
    }

    @Test
    void typedNamesAddMembersOwnersAndBans() {
        aliceProtects();
        // carol joins and quits, so she is a known player who is offline.
        run("join carol", "quit carol");
        // Marks alice as adding members to this region, so her next chat line is read as a player
        // name.
        plugin.getAddingMembers().put(id("alice"), "ps10x64y0z");
        run("chat alice carol");
        tick(2);
        assertTrue(saw("alice issued server command: /ps add carol"));
        assertTrue(regions().getRegion("ps10x64y0z").getMembers().contains(id("carol")));
        // About 17 ticks later, the member list opens.
        tick(17);
        assertEquals("players_members", menu("alice"));
        plugin.getAddingOwners().put(id("alice"), "ps10x64y0z");
        run("chat alice bob");
        tick(2);
        assertTrue(regions().getRegion("ps10x64y0z").getOwners().contains(id("bob")));
        // Banning a member by name also removes her from the members.
        plugin.getAddingBanned().put(id("alice"), "ps10x64y0z");
        run("chat alice carol");
        tick(2);
        assertEquals(List.of(id("carol").toString()), banned());
        assertFalse(regions().getRegion("ps10x64y0z").getMembers().contains(id("carol")));
    }

    @Test
    void typedNamesRefuseUnknownPlayersOwnersAndOneself() {
        aliceProtects();
        // bob is made an owner first, so the later member and ban requests for him meet the owner
        // checks.
        run("cmd alice ps addowner bob");
        plugin.getAddingMembers().put(id("alice"), "ps10x64y0z");
        run("chat alice nobody");
        tick(2);
        // A name that never joined is refused as unknown.
        assertTrue(saw("alice: ✘ The player does not exist."));
        plugin.getAddingMembers().put(id("alice"), "ps10x64y0z");
        run("chat alice bob");
        tick(2);
        assertTrue(saw("alice: ✘ The player is already an owner of this protection!"));
        plugin.getAddingOwners().put(id("alice"), "ps10x64y0z");
        run("chat alice alice");
        tick(2);
        assertTrue(saw("alice: ✘ You are already an owner of this protection."));
        plugin.getAddingBanned().put(id("alice"), "ps10x64y0z");
        run("chat alice bob");
        tick(2);
        assertTrue(saw("alice: ✘ You cannot ban the owner of the protection!"));
        // The refused ban stores nothing, and no /ps add ran for bob.
        assertEquals(List.of(), banned());
        assertFalse(saw("/ps add bob"));
    }
}
