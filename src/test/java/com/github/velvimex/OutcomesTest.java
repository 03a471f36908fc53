/*
 * Checks each outcome on its own: only its config section is enabled, a luck-50 Lucky Block at 2
 * 64 2 is broken, and a set number of ticks pass before entities, blocks and effects are read from
 * the dumps. The dropped and single helpers query the test world directly for item stacks and for
 * the one entity of a given type. Several tests run on for more ticks to cover timed stages such
 * as delayed drops, mob attacks, cage removal and payouts. A few change the world partway through,
 * by removing an entity, taking armour off or teleporting, to check how the outcome reacts.
 */
package com.github.velvimex;

import static com.github.velvimex.LuckyBlockTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.velvimex.managers.LuckyBlockManager;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Each outcome, made the only one enabled, reaches its result in the world when a Lucky Block breaks.
 */
class OutcomesTest extends ServerTest {

    /**
     * Breaks a Lucky Block at 2 64 2 with only one outcome enabled, then lets ticks pass.
     */
    private String breakWith(String section, int ticks) {
        // The tick count is picked per outcome so its delayed parts have happened before the
        // checks; the returned text holds the output of all four commands.
        server.only(section);
        return server.run("lb give Steve 50", "place Steve 2 64 2", "break Steve 2 64 2", "tick " + ticks);
    }

    /**
     * Gets the dropped items that a check recognises.
     */
    private List<ItemStack> dropped(Predicate<ItemStack> check) {
        // Only item entities are kept, and their stacks are then filtered by the given check.
        return server.server().getWorld().getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).filter(check).toList();
    }

    @Test
    void diamonds() {
        // Between one and five diamonds drop, and the message names that same number.
        String out = breakWith("treasure.diamonds", 30) + server.run("entities");
        int found = count(out, "ITEM DIAMOND x1");
        assertTrue(found >= 1 && found <= 5, out);
        assertTrue(out.contains("[Steve] ✦ You found " + found + " Diamond"), out);
    }

    @Test
    void netheriteArmorStandDropsItsPiecesAfter60Ticks() {
        // At tick 11 the stand shows in full netherite; 60 ticks later it is gone and four named
        // pieces lie on the ground.
        String shown = breakWith("treasure.netherite-armor", 11) + server.run("entities");
        assertTrue(shown.contains("ARMOR_STAND \"★ LEGENDARY ARMOR ★\""), shown);
        assertTrue(shown.contains("helmet=NETHERITE_HELMET chestplate=NETHERITE_CHESTPLATE "
                + "leggings=NETHERITE_LEGGINGS boots=NETHERITE_BOOTS"), shown);
        String dropped = server.run("tick 60", "entities");
        assertFalse(dropped.contains("ARMOR_STAND"), dropped);
        assertEquals(4, count(dropped, "ITEM NETHERITE_\\w+ x1 \"Lucky Netherite"), dropped);
        // The witch particle spiral is recorded once, and after another 100 ticks the effect list
        // is unchanged, so the spiral has stopped.
        String spiral = server.run("effects");
        assertTrue(spiral.contains("particle WITCH"), spiral);
        server.run("tick 100");
        assertEquals(spiral, server.run("effects"));
    }

    @Test
    void netheriteArmorTakenOffTheStandIsNotDroppedAgain() {
        breakWith("treasure.netherite-armor", 11);
        // With the helmet cleared before the drop, only the three pieces still worn fall, so the
        // drop follows what the stand holds at that moment.
        single(ArmorStand.class).getEquipment().setHelmet(new ItemStack(Material.AIR));
        String dropped = server.run("tick 60", "entities");
        assertEquals(3, count(dropped, "ITEM NETHERITE_\\w+ x1 \"Lucky Netherite"), dropped);
        assertFalse(dropped.contains("NETHERITE_HELMET"), dropped);
    }

    /**
     * Gets the one entity of a kind in the world.
     */
    private <T extends Entity> T single(Class<T> kind) {
        // reduce throws as soon as a second match turns up, and orElseThrow fails when there is
        // none, so exactly one such entity must exist.
        return server.server().getWorld().getEntities().stream().filter(kind::isInstance).map(kind::cast)
                .reduce((a, b) -> { throw new AssertionError("more than one " + kind); }).orElseThrow();
    }

    @Test
    void luckyWeaponDrops() {
        LuckyBlockManager items = PaperVelviMex.getInstance().getLuckyBlockManager();
        breakWith("treasure.lucky-sword", 11);
        assertEquals(1, dropped(items::isLuckySword).size());

        // The bow is dropped together with one stack of 64 arrows, broken here by Alex at 6 64 6.
        server.only("treasure.lucky-bow");
        server.run("lb give Alex", "place Alex 6 64 6", "break Alex 6 64 6", "tick 40");
        assertEquals(1, dropped(items::isLuckyBow).size());
        assertEquals(1, count(server.run("entities"), "ITEM ARROW x64"));
    }

    @Test
    void luckyPotionsDrop() {
        breakWith("treasure.lucky-potion", 40);
        int potions = dropped(PaperVelviMex.getInstance().getLuckyBlockManager()::isLuckyPotion).size();
        // The potion count is random, from 3 to 5.
        assertTrue(potions >= 3 && potions <= 5, "potions: " + potions);
    }

    @Test
    void bobTheGiantPoundsAndDropsHisHeart() {
        // 31 ticks after the break, Bob is entity #3 with 100 health and targets Steve.
        String spawned = breakWith("mobs.bob-giant", 31) + server.run("entities");
        assertTrue(spawned.contains("title: ☠ Lucky Block! ☠ | Bob the Giant"), spawned);
        assertTrue(spawned.contains("#3 GIANT \"★ BOB THE GIANT ★\""), spawned);
        assertTrue(spawned.contains("health=100.0 dead=false target=Steve"), spawned);
        // Within 120 more ticks the ground pound hits Steve, leaving him at 15.0 health.
        String pounded = server.run("tick 120", "entities");
        assertTrue(pounded.contains("[Steve] Bob ground pounds you!"), pounded);
        assertTrue(pounded.contains("PLAYER Steve at (0.5, 64.0, 0.5) health=15.0"), pounded);

        // A hundred attacks on entity 3 kill Bob, and one tick later the defeat message and all
        // four drops are present.
        for (int i = 0; i < 100; i++) {
            server.run("attack Steve 3");
        }
        String dead = server.run("tick 1", "entities");
        assertTrue(dead.contains("BOB HAS BEEN DEFEATED!"), dead);
        for (String drop : new String[] {"DIAMOND x5", "GOLD_BLOCK x10", "EXPERIENCE_BOTTLE x32",
                "NETHER_STAR x1 \"Bob's Heart\""}) {
            assertTrue(dead.contains("ITEM " + drop), drop);
        }
    }

    @Test
    void bobRemovedWithoutAKillDropsNothing() {
        breakWith("mobs.bob-giant", 31);
        // Bob removed without a kill gives neither the message nor any item, so the drops depend
        // on his death and not on him leaving the world.
        single(Giant.class).remove();
        String out = server.run("tick 20", "entities");
        assertFalse(out.contains("BOB HAS BEEN DEFEATED!"), out);
        assertFalse(out.contains("ITEM"), out);
    }

    @Test
    void beeSwarmIsAngryOrFriendly() {
        String out = breakWith("mobs.bee-swarm", 70) + server.run("entities", "inv Steve");
        // Ten bees either way: an angry swarm all targets Steve, while a friendly one gives
        // honeycomb and honey bottles, seen in the entity or inventory dump.
        assertEquals(10, count(out, "#\\d+ BEE"), out);
        if (out.contains("ANGRY BEE SWARM!")) {
            assertEquals(10, count(out, "#\\d+ BEE .* target=Steve"), out);
        } else {
            assertTrue(out.contains("Friendly Bee Swarm!"), out);
            assertTrue(out.contains("HONEYCOMB x16") && out.contains("HONEY_BOTTLE x8"), out);
        }
    }

    @Test
    void cageTrapHoldsThePlayerThenIsRestored() {
        String built = breakWith("structures.cage-trap", 50) + server.run("blocks -1 63 -1 1 69 1", "entities");
        // In the 3 by 7 by 3 box around Steve: nine iron blocks at y 63, 41 iron bars (written 4 *
        // 8 + 9), nine water blocks at y 69, and mining fatigue on Steve.
        assertEquals(9, count(built, "63.0, -?\\d.0\\) IRON_BLOCK"), built);
        assertEquals(4 * 8 + 9, count(built, "IRON_BARS"), built);
        assertEquals(9, count(built, "69.0, -?\\d.0\\) WATER"), built);
        assertTrue(built.contains("effects=[MINING_FATIGUE]"), built);

        // After 650 more ticks the cage crumbles; the listing then holds only nine entries, all
        // stone, which is the ground as it stood before.
        String restored = server.run("tick 650", "blocks -1 63 -1 1 69 1");
        assertTrue(restored.contains("The cage crumbles away..."), restored);
        assertEquals(9, count(restored, "STONE"), restored);
        assertEquals(9, count(restored, "\\) "), restored);
    }

    @Test
    void cageTrapIsRestoredWhenThePlayerEscapes() {
        breakWith("structures.cage-trap", 60);
        // Teleporting 30 blocks away ends the trap early, and within 5 ticks the ground is the
        // same as after a normal restore.
        String out = server.run("tp Steve 30 64 30", "tick 5", "blocks -1 63 -1 1 69 1");
        assertTrue(out.contains("You escaped the trap!"), out);
        assertEquals(9, count(out, "STONE"), out);
        assertEquals(9, count(out, "\\) "), out);
    }

    @Test
    void chestTowerStacksFilledChests() {
        // Height 3 gives chests at y 65, 67 and 69 with glass between, 22 gold blocks (3 * 8 - 2)
        // and four ladders facing east; no chest at y 71 shows the height is kept.
        server.configure(Map.of("outcomes.structures.chest-tower.tower-height", 3));
        String tower = breakWith("structures.chest-tower", 80) + server.run("blocks 1 64 1 3 70 3");
        for (int y : new int[] {65, 67, 69}) {
            assertTrue(tower.contains("(2.0, " + y + ".0, 2.0) CHEST\n  slot"), tower);
        }
        for (int y : new int[] {66, 68}) {
            assertTrue(tower.contains("(2.0, " + y + ".0, 2.0) GLASS"), "above a chest: " + y);
        }
        assertEquals(3 * 8 - 2, count(tower, "GOLD_BLOCK"), tower);
        assertEquals(4, count(tower, "LADDER facing EAST"), tower);
        assertFalse(tower.contains("(2.0, 71.0, 2.0) CHEST"), tower);
    }

    @Test
    void tntIsPrimedAndExplodes() {
        // After 45 ticks one of four TNT patterns has been announced and primed TNT exists; 120
        // ticks later it has exploded and none is left.
        String primed = breakWith("explosions.tnt", 45) + server.run("entities");
        assertTrue(primed.contains("title: ☠ Lucky Block! ☠ | TNT Surprise"), primed);
        assertTrue(primed.matches("(?s).*TNT (INCOMING|RAIN|CIRCLE|VOLLEY)!.*"), primed);
        assertTrue(primed.contains(" TNT at "), primed);
        String exploded = server.run("tick 120", "entities");
        assertTrue(exploded.contains("[world] explosion at"), exploded);
        assertFalse(exploded.contains(" TNT at "), exploded);
    }

    @Test
    void explosionBlowsUpTheBlock() {
        // Whichever of the three explosion kinds runs, it must clear the block under the Lucky
        // Block at 2 63 2.
        String out = breakWith("explosions.explosion", 100) + server.run("block 2 63 2");
        assertTrue(out.matches("(?s).*(EXPLOSION!|MEGA EXPLOSION CHARGING!|CHAIN EXPLOSION!).*"), out);
        assertTrue(out.contains("[world] explosion at"), out);
        assertTrue(out.contains("(2.0, 63.0, 2.0) AIR"), out);
    }

    @Test
    void wishingWellIsBuiltAndPaysOut() {
        // The block sits at y 70 and the checked box spans y 69 to 74 around it; all parts and
        // payouts are read after 150 ticks.
        server.only("special.wishing-well");
        String out = server.run("lb give Steve", "place Steve 2 70 2", "break Steve 2 70 2", "tick 150",
                "blocks 1 69 1 3 74 3", "entities");
        // The base is nine stone bricks at y 69, and water, lantern, chain and glowstone fill the
        // centre column.
        assertEquals(9, count(out, "69.0, \\d.0\\) STONE_BRICKS"), out);
        assertEquals(12, count(out, "COBBLESTONE_WALL"), out);
        assertEquals(8, count(out, "OAK_FENCE"), out);
        assertEquals(8, count(out, "OAK_SLAB"), out);
        for (String part : new String[] {"(2.0, 74.0, 2.0) GLOWSTONE", "(2.0, 70.0, 2.0) WATER",
                "(2.0, 72.0, 2.0) LANTERN", "(2.0, 73.0, 2.0) CHAIN"}) {
            assertTrue(out.contains(part), part);
        }
        // Twenty named gold nuggets drop, plus eight other valuables (written 3 + 5), at least
        // five of them gold ingots.
        assertEquals(20, count(out, "ITEM GOLD_NUGGET x1 \"Wishing Gold\""), out);
        assertEquals(3 + 5, count(out, "ITEM (GOLD_INGOT|EMERALD|DIAMOND|LAPIS_LAZULI|AMETHYST_SHARD) x1 at"), out);
        assertTrue(count(out, "ITEM GOLD_INGOT x1 at") >= 5, out);
        // The closing message shows the well has finished within the 150 ticks.
        assertTrue(out.contains("The wishing well's magic fades..."), out);
    }
}
