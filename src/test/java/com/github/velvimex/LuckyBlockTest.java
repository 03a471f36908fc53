/*
 * Exercises Lucky Block placement and breaking on the running plugin through text commands, then
 * checks the log lines, titles, block states and entities that the server prints. Most tests first
 * narrow the enabled outcomes with server.only so that a break has a known result.
 * luckWeightsTheChoice instead keeps two outcomes and samples hundreds of breaks to show that luck
 * shifts the odds. The static count helper is shared with the other test classes for counting
 * regex matches in output.
 */
package com.github.velvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Placing and breaking Lucky Blocks, the luck-weighted choice and the settings, on the running plugin.
 */
class LuckyBlockTest extends ServerTest {

    /**
     * Counts the matches of a pattern.
     */
    static int count(String text, String regex) {
        // find resumes after the previous match, so matches never overlap: "aa" in "aaa" counts
        // once.
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    @Test
    void placingRecordsLuckAndIgnoresPlainHeads() {
        server.run("lb give Steve 50");
        // The owner is told the luck recorded when the block was placed.
        assertTrue(server.run("place Steve 2 64 2").contains("[Steve] Placed Lucky Block with luck: 50"));
        // For Alex the output ends at the command echo, so no placement message is printed for
        // him.
        assertTrue(server.run("lb give Alex 30", "place Alex 3 64 3").endsWith("> place Alex 3 64 3\n"));

        // A plain player head in the same slot is not treated as a Lucky Block: placing it records
        // nothing, and breaking it drops the head like any ordinary block.
        server.server().getPlayer("Steve").getInventory().setItem(0, new ItemStack(Material.PLAYER_HEAD));
        assertFalse(server.run("place Steve 4 64 4").contains("Placed Lucky Block"));
        String plain = server.run("break Steve 4 64 4", "entities");
        assertFalse(plain.contains("Lucky Block broken"), plain);
        assertTrue(plain.contains("ITEM PLAYER_HEAD x1"), plain);
    }

    @Test
    void breakingRunsTheOutcomeWithTheBlocksLuck() {
        server.only("treasure.diamonds");
        server.run("lb give Steve 50", "place Steve 2 64 2");
        String broken = server.run("break Steve 2 64 2", "block 2 64 2", "entities");
        assertTrue(broken.contains("Lucky Block broken by Steve at world @ [2, 64, 2] (Luck: 50)"), broken);
        assertTrue(broken.contains("Player Steve triggered outcome: Diamond Treasure (Luck: 50)"), broken);
        assertTrue(broken.contains("[Steve] title: ★ Lucky Block! ★ | Diamond Treasure"), broken);
        // The block is gone and no head drops, so the Lucky Block is used up by the break rather
        // than dropped.
        assertTrue(broken.contains("(2.0, 64.0, 2.0) AIR"), broken);
        assertFalse(broken.contains("ITEM PLAYER_HEAD"), broken);
        // The reward message comes on the tenth tick after the break: nine ticks show nothing and
        // one more shows it.
        assertFalse(server.run("tick 9").contains("You found"));
        assertTrue(server.run("tick 1").contains("You found"));
    }

    @Test
    void breakNeedsPermissionAndIsRefusedWithinTheCooldown() {
        server.only("treasure.diamonds");
        // Denying velvimex.break leaves the head in place and tells Alex why.
        server.run("perm Alex velvimex.break false", "lb give Alex", "place Alex 2 64 2");
        String refused = server.run("break Alex 2 64 2", "block 2 64 2");
        assertTrue(refused.contains("[Alex] You don't have permission to break Lucky Blocks!"), refused);
        assertTrue(refused.contains("(2.0, 64.0, 2.0) PLAYER_HEAD"), refused);

        // Steve places one block from slot 0 and, after switching to slot 1, a second one, so the
        // second break follows the first at once and falls within the cooldown.
        server.run("lb give Steve 1", "lb give Steve 2", "place Steve 3 64 3", "hold Steve 1", "place Steve 4 64 4");
        assertTrue(server.run("break Steve 3 64 3").contains("Lucky Block broken by Steve"));
        String again = server.run("break Steve 4 64 4", "block 4 64 4");
        assertFalse(again.contains("Lucky Block broken"), again);
        assertTrue(again.contains("(4.0, 64.0, 4.0) PLAYER_HEAD"), again);
    }

    @Test
    void headWithTheTextureCountsAfterARestartWithLuckZero() {
        // After the reload command the stored luck of 80 is no longer known, yet the placed head
        // still counts as a Lucky Block and breaks with luck 0.
        server.run("lb give Steve 80", "place Steve 2 64 2", "reload");
        String broken = server.run("break Steve 2 64 2");
        assertTrue(broken.contains("Lucky Block broken by Steve at world @ [2, 64, 2] (Luck: 0)"), broken);
    }

    @Test
    void luckWeightsTheChoice() {
        server.only("treasure.diamonds");
        server.configure(Map.of("outcomes.explosions.tnt.enabled", true));
        // For each extreme luck, 200 fresh players each give, place and break one block at their
        // own x, so no cooldown or shared block affects the sample.
        for (int luck : new int[] {100, -100}) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 200; i++) {
                String p = "P" + luck + "_" + i;
                out.append(server.run("join " + p, "lb give " + p + " " + luck, "place " + p + " " + i + " 70 0",
                        "break " + p + " " + i + " 70 0"));
            }
            int diamonds = count(out.toString(), "triggered outcome: Diamond Treasure");
            int tnt = count(out.toString(), "triggered outcome: TNT Surprise");
            // Every break runs exactly one of the two enabled outcomes.
            assertEquals(200, diamonds + tnt);
            // At +100 diamonds must outnumber TNT more than threefold, and at -100 TNT must only
            // win; the bounds are loose because the choice is random.
            assertTrue(luck > 0 ? diamonds > 3 * tnt : tnt > diamonds, luck + ": " + diamonds + " vs " + tnt);
        }
    }

    @Test
    void settingsLeaveOutDestructiveOutcomesAndSilenceEffects() {
        // Turning destructive outcomes off leaves 9 of the outcomes loaded, and none of those
        // reports isDestructive.
        assertTrue(server.configure(Map.of("settings.destructive-outcomes", false))
                .contains("Reloaded outcomes. Total: 9"));
        assertFalse(PaperVelviMex.getInstance().getOutcomeManager().getAllOutcomes().stream()
                .anyMatch(o -> o.isDestructive()));

        server.only("treasure.diamonds");
        server.run("lb give Steve", "place Steve 2 64 2", "break Steve 2 64 2", "tick 30");
        // With effects on, the break shows the totem particle; the world's effect counts are then
        // cleared so the second run starts from nothing.
        assertTrue(server.run("effects").contains("particle TOTEM_OF_UNDYING"));
        server.server().getWorld().getEffectCounts().clear();
        server.configure(Map.of("settings.particles-enabled", false, "settings.sounds-enabled", false));
        server.run("lb give Alex", "place Alex 2 64 2", "break Alex 2 64 2", "tick 30");
        // With particles and sounds off, the effects listing is empty and ends at its command
        // echo.
        assertTrue(server.run("effects").endsWith("> effects\n"));
    }
}
