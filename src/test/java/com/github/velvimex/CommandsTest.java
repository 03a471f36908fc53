/*
 * Drives the running plugin through text commands sent to a shared test server and checks what
 * comes back as printed text, inventory dumps and manager state. Each test issues lines such as
 * "lb give Steve 50", "inv Steve" or "tab lb g" through server.run and matches substrings of the
 * reply, so it depends on the exact wording of messages and of the inventory dump. Some tests also
 * call the plugin's managers through PaperVelviMex.getInstance(), which must therefore be set
 * while the server runs. The recipe test ends by closing the server and checking that the same
 * grid no longer crafts anything.
 */
package com.github.velvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.velvimex.managers.LuckyBlockManager;
import com.github.velvimex.managers.OutcomeManager;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * /luckyblock, tab completion, the recipe and the calls for other plugins, on the running plugin.
 */
class CommandsTest extends ServerTest {

    /**
     * A craft command for Steve followed by nine material names for the grid, with the dropper
     * fifth (the centre slot) and gold ingots around it; entries 1 to 9 are also turned straight
     * into Materials at the end of the recipe test.
     */
    private static final String[] RECIPE = {"craft Steve", "GOLD_INGOT", "GOLD_INGOT", "GOLD_INGOT", "GOLD_INGOT",
            "DROPPER", "GOLD_INGOT", "GOLD_INGOT", "GOLD_INGOT", "GOLD_INGOT"};

    @Test
    void helpForNoOrUnknownSubcommand() {
        // A bare lb and an unknown subcommand both answer with the help text; one check looks at
        // the header, the other at a usage line.
        assertTrue(server.run("lb").contains("══════ VelviMex Commands ══════"));
        assertTrue(server.run("lb foo").contains("/lb give [player] [luck] - Give a Lucky Block"));
    }

    @Test
    void giveLuckyBlockClampsLuckAndRejectsBadInput() {
        // The expected bars fit filled cells = (luck + 100) / 10 out of 20: luck 50 gives 15
        // filled cells, and luck -80 below gives 2.
        assertTrue(server.run("lb give Steve 50").contains("Gave Lucky Block (Luck: 50) to Steve"));
        String inv = server.run("inv Steve");
        assertTrue(inv.contains("slot 0: PLAYER_HEAD x1 \"Lucky Block\" lore=[, Luck: +50, [███████████████░░░░░], ,"
                + " The odds are in your favor., , Break to reveal your fate!]"), inv);

        // -80 is in range and kept as is, while 500 is clamped to +100 instead of being refused,
        // so these land in slots 1 and 2.
        server.run("lb give Steve -80", "lb give Steve 500");
        inv = server.run("inv Steve");
        assertTrue(inv.contains("slot 1: PLAYER_HEAD x1 \"Lucky Block\" lore=[, Luck: -80, [██░░░░░░░░░░░░░░░░░░], ,"
                + " Cursed by terrible luck!"), inv);
        assertTrue(inv.contains("slot 2: PLAYER_HEAD x1 \"Lucky Block\" lore=[, Luck: +100,"), inv);

        // A non-numeric luck is refused with the range message and nothing is given, so slot 3
        // stays empty until the next give.
        assertTrue(server.run("lb give Steve abc").contains("Invalid luck value! Must be between -100 and 100."));
        assertFalse(server.run("inv Steve").contains("slot 3"));
        assertTrue(server.run("lb give Nobody").contains("Player not found!"));
        assertTrue(server.run("lb give").contains("Please specify a player!"));
        // The "Steve:" prefix runs the line as that player; with no target named the sender gets
        // the block at luck 0, and the reply is shown as a message to Steve.
        assertTrue(server.run("Steve: lb give").contains("[Steve] Gave Lucky Block (Luck: 0) to Steve"));
        assertTrue(server.run("inv Steve").contains("slot 3: PLAYER_HEAD x1 \"Lucky Block\" lore=[, Luck: 0,"));
    }

    @Test
    void giveSpecialItems() {
        LuckyBlockManager items = PaperVelviMex.getInstance().getLuckyBlockManager();
        Player steve = server.server().getPlayer("Steve");
        assertTrue(server.run("lb givesword Steve").contains("Gave Lucky Sword to Steve"));
        assertTrue(server.run("Steve: lb givebow").contains("Gave Lucky Bow to Steve"));
        assertTrue(server.run("lb givepotion Steve").contains("Gave Lucky Potion to Steve"));
        // The items are identified by the manager's own checks, and they fill slots 0 to 2 in the
        // order given, including the bow Steve gave himself.
        assertTrue(items.isLuckySword(steve.getInventory().getItem(0)));
        assertTrue(items.isLuckyBow(steve.getInventory().getItem(1)));
        assertTrue(items.isLuckyPotion(steve.getInventory().getItem(2)));
        String inv = server.run("inv Steve");
        assertTrue(inv.contains("GOLDEN_SWORD x1 \"✦ Lucky Sword ✦\""), inv);
        // Attributes as the dump prints them: +5 attack damage and -2.4 attack speed, both for the
        // main hand.
        assertTrue(inv.contains("enchants={UNBREAKING=5} attributes={GENERIC_ATTACK_DAMAGE=[+5.0 MAINHAND],"
                + " GENERIC_ATTACK_SPEED=[-2.4 MAINHAND]}"), inv);
        assertTrue(inv.contains("enchants={INFINITY=1, UNBREAKING=5, POWER=3}"), inv);
        assertTrue(inv.contains("SPLASH_POTION x1 \"✦ Lucky Potion ✦\""), inv);
        assertTrue(inv.contains("potion=LUCK"), inv);
    }

    @Test
    void reloadAppliesTheEditedConfig() {
        // With only the diamond outcome enabled, the first break has a known result.
        server.only("treasure.diamonds");
        server.run("lb give Steve", "place Steve 2 64 2");
        assertTrue(server.run("break Steve 2 64 2").contains("triggered outcome: Diamond Treasure"));

        // configure writes both keys and reloads, which leaves only the chest tower enabled: the
        // total is 1 and a lookup of diamonds returns null.
        String reloaded = server.configure(Map.of("outcomes.treasure.diamonds.enabled", false,
                "outcomes.structures.chest-tower.enabled", true));
        assertTrue(reloaded.contains("Configuration reloaded successfully!"), reloaded);
        assertTrue(reloaded.contains("Reloaded outcomes. Total: 1"), reloaded);
        assertNull(PaperVelviMex.getInstance().getOutcomeManager().getOutcome("diamonds"));
        // A second player breaks the new block, which the next outcome, named Treasure Tower, must
        // now handle.
        server.run("lb give Alex", "place Alex 2 64 2");
        assertTrue(server.run("break Alex 2 64 2").contains("triggered outcome: Treasure Tower"));
    }

    @Test
    void nonAdminIsRefusedEverySubcommandAndCompletion() {
        // Alex lacks the admin permission, so every line, bare lb included, is refused; the line
        // itself is the failure message so a failing case names itself.
        for (String line : new String[] {"lb", "lb give", "lb givesword", "lb givebow", "lb givepotion", "lb reload"}) {
            assertTrue(server.run("Alex: " + line).contains("[Alex] You don't have permission to do that!"), line);
        }
        // The dump ending at the slot header shows that none of the refused give commands handed
        // Alex an item.
        assertTrue(server.run("inv Alex").endsWith("holds slot 0:\n"));
        // Completion is withheld from a non-admin too.
        assertTrue(server.run("tab Alex: lb g").contains("completions: []"));
    }

    @Test
    void tabCompletesSubcommandsPlayersAndLuck() {
        // Subcommands are filtered by the typed prefix "g" and listed in a fixed order.
        assertTrue(server.run("tab lb g").contains("completions: [give, givesword, givebow, givepotion]"));
        // A trailing space asks for the next argument: online player names first, then fixed luck
        // suggestions from -100 to 100.
        assertTrue(server.run("tab lb give ").contains("completions: [Steve, Alex]"));
        assertTrue(server.run("tab lb give Steve ").contains("completions: [-100, -50, 0, 50, 100]"));
    }

    @Test
    void recipeCraftsALuckBlockUntilStop() {
        // The dropper ringed by eight gold ingots crafts a Lucky Block at luck 0, which lands in
        // slot 0.
        String crafted = server.run(String.join(" ", RECIPE));
        assertTrue(crafted.contains("Steve crafted PLAYER_HEAD x1 \"Lucky Block\" lore=[, Luck: 0,"), crafted);
        assertEquals(0, PaperVelviMex.getInstance().getLuckyBlockManager()
                .getLuckLevel(server.server().getPlayer("Steve").getInventory().getItem(0)));
        // With a ninth ingot in place of the dropper, no recipe matches.
        assertTrue(server.run(String.join(" ", RECIPE).replace("DROPPER", "GOLD_INGOT"))
                .contains("Steve crafted nothing"));

        // After close, crafting the same grid directly returns null, so the recipe does not stay
        // registered once the plugin stops.
        server.close();
        assertNull(server.server().craft(java.util.Arrays.stream(RECIPE, 1, 10).map(Material::valueOf)
                .toArray(Material[]::new)));
    }

    @Test
    void callsForOtherPlugins() {
        PaperVelviMex plugin = PaperVelviMex.getInstance();
        LuckyBlockManager items = plugin.getLuckyBlockManager();
        // A block made with luck 25 reads back as 25, while a plain player head is not a Lucky
        // Block and reads luck 0.
        ItemStack block = items.createLuckyBlock(25);
        assertTrue(items.isLuckyBlock(block));
        assertEquals(25, items.getLuckLevel(block));
        assertFalse(items.isLuckyBlock(new ItemStack(Material.PLAYER_HEAD)));
        assertEquals(0, items.getLuckLevel(new ItemStack(Material.PLAYER_HEAD)));

        OutcomeManager outcomes = plugin.getOutcomeManager();
        // Twelve outcomes are loaded in this test's setup, and the count and the list size must
        // agree.
        assertEquals(12, outcomes.getOutcomeCount());
        assertEquals(12, outcomes.getAllOutcomes().size());
        Player steve = server.server().getPlayer("Steve");
        Location at = new Location(server.server().getWorld(), 5, 64, 5);
        // Lookup by name accepts upper case, and the lower-case name finds the outcome to run.
        assertNotNull(outcomes.getOutcome("DIAMONDS"));
        outcomes.getOutcome("diamonds").execute(at, steve);
        // The diamond is looked for after 20 ticks because the reward appears only after a delay
        // (LuckyBlockTest sees it on the tenth tick).
        assertTrue(server.run("tick 20", "entities").contains("ITEM DIAMOND x1"));
        // At luck 0 any enabled outcome may run, so only the log prefix is checked.
        outcomes.executeRandomOutcome(at, steve, 0);
        assertTrue(server.printed().contains("Player Steve triggered outcome: "));
    }
}
