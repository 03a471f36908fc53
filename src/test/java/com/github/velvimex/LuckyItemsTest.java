/*
 * Tests the Lucky Sword, Bow and Potion by having players attack, shoot and throw through text
 * commands on the running plugin. Each effect is isolated by setting its chance to 1.0 and the
 * others to 0 through configure, which reloads, so every use triggers the chosen effect or none at
 * all. The checks read the entity and block dumps for health, potion effects, projectiles and
 * fire. For each item, one test also shows that a player denied the permission, or a plain item of
 * the same material, triggers nothing.
 */
package com.github.velvimex;

import static com.github.velvimex.LuckyBlockTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The Lucky Sword, Bow and Potion, used by players on the running plugin.
 */
class LuckyItemsTest extends ServerTest {

    /**
     * Sets the sword's chances, then reloads.
     */
    private void swordChances(double arrows, double vampirism, double blindness) {
        // Each chance is a probability from 0 to 1: 1.0 forces the effect on every qualifying hit
        // and 0 rules it out.
        server.configure(Map.of("lucky-sword.arrow-stream-chance", arrows, "lucky-sword.vampirism-chance", vampirism,
                "lucky-sword.blindness-chance", blindness));
    }

    /**
     * Sets the bow's chances, then reloads.
     */
    private void bowChances(double explosive, double molten, double meteorite) {
        // Same scheme as the sword: 1.0 always turns a shot into that kind, and all three at 0
        // leave a plain arrow.
        server.configure(Map.of("lucky-bow.explosive-chance", explosive, "lucky-bow.molten-chance", molten,
                "lucky-bow.meteorite-chance", meteorite));
    }

    @Test
    void swordHitsTriggerItsEffectsOncePerSecond() {
        // Only vampirism can fire. Alex first hits Steve ten times to lower his health, so that
        // the heal shows.
        swordChances(0, 1.0, 0);
        server.run("lb givesword Steve");
        for (int i = 0; i < 10; i++) {
            server.run("attack Alex Steve");
        }
        // One sword hit heals 3 hearts, which the dump shows as health 16.0.
        String vampirism = server.run("attack Steve Alex", "entities");
        assertTrue(vampirism.contains("[Steve] ❤ Vampirism! +3 hearts"), vampirism);
        assertTrue(vampirism.contains("PLAYER Steve at (0.5, 64.0, 0.5) health=16.0"), vampirism);
        // A second hit straight after gives no vampirism, in line with the once-per-second limit
        // in the test name.
        assertFalse(server.run("attack Steve Alex").contains("Vampirism"));
        // These hits carry on the exchange before the chances change; their output is not checked.
        server.run("attack Alex Steve", "attack Steve Alex");

        swordChances(1.0, 0, 0);
        server.run("join Ann", "lb givesword Ann");
        // The arrow stream plays out over time, and 12 ticks later five glowing arrows exist.
        assertTrue(server.run("attack Ann Alex").contains("[Ann] ⚔ Arrow Stream!"));
        assertEquals(5, count(server.run("tick 12", "entities"), "ARROW at .* glowing"));

        swordChances(0, 0, 1.0);
        server.run("join Max", "lb givesword Max");
        // Blindness lands on the victim: Alex is told, and the dump shows blindness and slowness
        // on him.
        String blind = server.run("attack Max Alex", "entities");
        assertTrue(blind.contains("[Max] 👁 Blindness!"), blind);
        assertTrue(blind.contains("[Alex] You've been blinded by a Lucky Sword!"), blind);
        assertTrue(blind.contains("PLAYER Alex at (0.5, 64.0, 0.5) health=") && blind.contains(
                "effects=[BLINDNESS, SLOWNESS]"), blind);
    }

    @Test
    void swordNeedsPermissionAndTheLuckySword() {
        // Alex holds a real Lucky Sword but is denied velvimex.use.sword, and Steve holds a plain
        // golden sword, so neither hit may blind.
        swordChances(0, 0, 1.0);
        server.run("perm Alex velvimex.use.sword false", "lb givesword Alex");
        server.server().getPlayer("Steve").getInventory().setItem(0, new ItemStack(Material.GOLDEN_SWORD));
        String out = server.run("attack Alex Steve", "attack Steve Alex", "entities");
        assertFalse(out.contains("Blindness"), out);
        assertFalse(out.contains("effects="), out);
    }

    @Test
    void bowShotsBecomeTntMagmaOrFireballs() {
        // One bow serves all four cases, and each bowChances call reloads before the next shot.
        server.run("lb givebow Steve");
        bowChances(1.0, 0, 0);
        String tnt = server.run("shoot Steve", "entities");
        assertTrue(tnt.contains("[Steve] 💣 Explosive Arrow!"), tnt);
        // The explosive shot replaces the arrow with primed TNT: fuse 60 ticks, yield 3.0, and no
        // arrow entity remains.
        assertTrue(tnt.contains("TNT at (0.5, 65.6, 1.5) fuse=60 yield=3.0"), tnt);
        assertFalse(tnt.contains("ARROW"), tnt);

        bowChances(0, 0, 1.0);
        // A meteorite becomes an incendiary fireball with yield 2.0.
        String fireball = server.run("shoot Steve", "entities");
        assertTrue(fireball.contains("[Steve] ☄ Meteorite!"), fireball);
        assertTrue(fireball.contains("FIREBALL at (0.5, 65.6, 2.5) yield=2.0 incendiary=true"), fireball);

        bowChances(0, 1.0, 0);
        // The molten shot spawns a glowing falling magma block, and after 205 ticks fire is found
        // in the 3 by 3 area at y 65 around the landing spot.
        String molten = server.run("shoot Steve", "shoot Steve", "entities");
        assertTrue(molten.contains("[Steve] 🔥 Molten Arrow!"), molten);
        assertTrue(molten.contains("FALLING_BLOCK at (0.5, 65.6, 1.5) glowing block=MAGMA_BLOCK"), molten);
        assertTrue(count(server.run("tick 205", "blocks -1 65 0 1 65 2"), "FIRE") > 0);

        bowChances(0, 0, 0);
        // With all chances at 0 the bow shoots a normal arrow.
        assertTrue(server.run("shoot Steve", "entities").contains("ARROW at (0.5, 65.6, 0.5)"));
    }

    @Test
    void bowWithoutDestructiveOutcomesSparesTheWorld() {
        // With destructive outcomes off, each shot keeps its form but loses its force: TNT and
        // fireball have yield 0.0, the fireball is not incendiary, and the molten shot places no
        // fire.
        server.configure(Map.of("settings.destructive-outcomes", false));
        server.run("lb givebow Steve");
        bowChances(1.0, 0, 0);
        assertTrue(server.run("shoot Steve", "entities").contains("fuse=60 yield=0.0"));
        bowChances(0, 0, 1.0);
        assertTrue(server.run("shoot Steve", "entities").contains("yield=0.0 incendiary=false"));
        bowChances(0, 1.0, 0);
        String molten = server.run("shoot Steve", "tick 205", "entities", "blocks -1 65 0 1 65 2");
        // The shooter is the one left burning instead, with fire=80 and health 15.0 in the dump.
        assertTrue(molten.contains("PLAYER Steve at (0.5, 64.0, 0.5) fire=80 health=15.0"), molten);
        assertFalse(molten.contains("FIRE\n"), molten);
    }

    @Test
    void bowNeedsPermissionAndTheLuckyBow() {
        // At explosive chance 1.0 any shot that qualified would become TNT, so two plain arrows
        // show that both the permission check and the item check hold.
        bowChances(1.0, 0, 0);
        server.run("perm Alex velvimex.use.bow false", "lb givebow Alex");
        server.server().getPlayer("Steve").getInventory().setItem(0, new ItemStack(Material.BOW));
        String out = server.run("shoot Alex", "shoot Steve", "entities");
        assertFalse(out.contains("TNT"), out);
        assertEquals(2, count(out, "ARROW at"), out);
    }

    @Test
    void luckyPotionRunsAnOutcomeWhereItLands() {
        server.only("treasure.diamonds");
        server.run("lb givepotion Steve");
        // The throw announces activation at once. The outcome runs where the potion lands, at luck
        // 0, and its diamond drops at the block centre 5.5, 64.5, 5.5.
        assertTrue(server.run("throw Steve 5 64 5").contains("[Steve] ✦ Lucky Potion Activated!"));
        String out = server.run("tick 25", "entities");
        assertTrue(out.contains("Player Steve triggered outcome: Diamond Treasure (Luck: 0)"), out);
        assertTrue(out.contains("ITEM DIAMOND x1 \"★ Diamond ★\" at (5.5, 64.5, 5.5)"), out);
    }

    @Test
    void potionNeedsPermissionAndTheLuckyPotion() {
        // Neither a Lucky Potion thrown without the permission nor a plain splash potion runs an
        // outcome, even after 25 ticks.
        server.run("perm Alex velvimex.use.potion false", "lb givepotion Alex");
        server.server().getPlayer("Steve").getInventory().setItem(0, new ItemStack(Material.SPLASH_POTION));
        String out = server.run("throw Alex 5 64 5", "throw Steve 5 64 5", "tick 25");
        assertFalse(out.contains("Lucky Potion Activated"), out);
        assertFalse(out.contains("triggered outcome"), out);
    }
}
