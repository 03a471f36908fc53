/* Stand-in for the Paper server's console (no Paper server can be had here): it starts the plugin and runs its lines. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Skull;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.Vector;

/**
 * The console: server commands, plugin commands as the console or as a player, and the lines for what a player's
 * client would do. Usage: {@code java -cp ... standin.Console PLUGIN.jar}, then lines on standard input.
 */
public class Console {
    private final Server server;
    private final World world;
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(Component message) {
            server.print(PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    public Console(Server server) {
        this.server = server;
        this.world = server.getWorld();
    }

    /** Starts the server with the plugin jar, reads console lines until stop or the end of input, then disables it. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader());
        server.loadPlugin(loader, new File("plugins"));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            continue;
        }
        server.disablePlugin();
    }

    /** Runs one console line; false for stop. */
    public boolean run(String line) {
        server.print("> " + line);
        String[] w = line.trim().split(" +");
        try {
            switch (w[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
                case "perm" -> player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
                case "tp" -> player(w[1]).teleport(location(w, 2));
                case "inv" -> server.print(w[1] + " holds slot " + player(w[1]).getInventory().getHeldItemSlot()
                        + ":" + player(w[1]).getInventory().describe());
                case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                case "place" -> place(player(w[1]), location(w, 2).getBlock());
                case "break" -> breakBlock(player(w[1]), location(w, 2).getBlock());
                case "attack" -> attack(player(w[1]), w[2]);
                case "shoot" -> shoot(player(w[1]));
                case "throw" -> throwPotion(player(w[1]), location(w, 2));
                case "craft" -> craft(player(w[1]), Arrays.stream(w, 2, 11).map(Material::valueOf).toArray(Material[]::new));
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                        server.tick();
                    }
                }
                case "block" -> printBlock(location(w, 1).getBlock());
                case "blocks" -> printBlocks(location(w, 1), location(w, 4));
                case "entities" -> world.getEntities().forEach(e -> server.print(e.describe()));
                case "effects" -> world.getEffectCounts().forEach((k, v) -> server.print(k + ": " + v));
                case "reload" -> {
                    server.disablePlugin();
                    server.enablePlugin();
                }
                case "tab" -> {
                    String rest = line.substring(line.indexOf("tab ") + 4);
                    int colon = rest.indexOf(": ");
                    CommandSender sender = colon > 0 ? player(rest.substring(0, colon)) : console;
                    server.print("completions: " + server.tabComplete(sender, colon > 0 ? rest.substring(colon + 2) : rest));
                }
                default -> {
                    int colon = line.indexOf(": ");
                    CommandSender sender = colon > 0 ? player(line.substring(0, colon).trim()) : console;
                    if (!server.dispatchCommand(sender, colon > 0 ? line.substring(colon + 2) : line)) {
                        server.print("Unknown command: " + line.trim());
                    }
                }
            }
        } catch (RuntimeException e) {
            server.print("[ERROR] " + line.trim() + ": " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private Location location(String[] w, int from) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]),
                Double.parseDouble(w[from + 2]));
    }

    /** Takes one of the held item; returns a copy of it, or null when the hand holds no such material. */
    private ItemStack takeHeld(Player player, boolean block, Material type) {
        PlayerInventory inv = player.getInventory();
        ItemStack hand = inv.getItemInMainHand();
        if (hand.getAmount() == 0 || (block ? !hand.getType().isBlock() : hand.getType() != type)) {
            server.print(player.getName() + " holds no " + (block ? "block" : type));
            return null;
        }
        ItemStack one = hand.clone();
        one.setAmount(1);
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() == 0) {
            inv.setItem(inv.getHeldItemSlot(), null);
        }
        return one;
    }

    private void place(Player player, Block block) {
        ItemStack held = player.getInventory().getItemInMainHand().clone();
        ItemStack item = takeHeld(player, true, null);
        if (item == null) {
            return;
        }
        BlockData old = block.getBlockData();
        block.setType(item.getType());
        if (block.getState() instanceof Skull skull && item.getItemMeta() instanceof SkullMeta meta) {
            skull.setPlayerProfile(meta.getPlayerProfile());
        }
        if (server.getPluginManager().callEvent(new BlockPlaceEvent(block, player, item)).isCancelled()) {
            block.setBlockData(old);
            player.getInventory().setItem(player.getInventory().getHeldItemSlot(), held);
        }
    }

    private void breakBlock(Player player, Block block) {
        Material type = block.getType();
        BlockBreakEvent event = server.getPluginManager().callEvent(new BlockBreakEvent(block, player));
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
            if (event.isDropItems() && !type.isAir()) {
                // The drop is always one item of the broken block's own type, whatever the tool,
                // unlike the game, whose drops follow the block's loot table and the tool used.
                world.dropItem(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
            }
        }
    }

    private void attack(Player player, String target) {
        Entity victim = server.getPlayer(target) != null ? server.getPlayer(target) : world.getEntities().stream()
                .filter(e -> String.valueOf(e.getEntityId()).equals(target)).findFirst().orElseThrow();
        // The damage is always 1, whatever the attacker holds, unlike the game, where the weapon,
        // enchantments and effects set it.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, victim, 1);
        if (!server.getPluginManager().callEvent(event).isCancelled() && victim instanceof LivingEntity living) {
            living.damage(event.getDamage(), player);
        }
    }

    private void shoot(Player player) {
        // Only the held bow is checked here: no arrow in the inventory is needed or used up,
        // unlike survival play in the game.
        ItemStack bow = player.getInventory().getItemInMainHand();
        if (bow.getType() != Material.BOW) {
            server.print(player.getName() + " holds no BOW");
            return;
        }
        Arrow arrow = world.spawn(player.getEyeLocation(), Arrow.class);
        arrow.setShooter(player);
        // The arrow always flies along +z at speed 3, whatever way the player faces or however far
        // the bow is drawn, unlike the game, which aims it along the look direction.
        arrow.setVelocity(new Vector(0, 0, 3));
        if (server.getPluginManager().callEvent(new EntityShootBowEvent(player, bow, arrow)).isCancelled()) {
            arrow.remove();
        }
    }

    private void throwPotion(Player player, Location at) {
        ItemStack item = takeHeld(player, false, Material.SPLASH_POTION);
        if (item == null) {
            return;
        }
        // The potion splashes at once at the given spot with no flight, and it is removed right
        // after the event, cancelled or not.
        ThrownPotion potion = world.spawn(at, ThrownPotion.class);
        potion.setItem(item);
        potion.setShooter(player);
        server.getPluginManager().callEvent(new PotionSplashEvent(potion));
        potion.remove();
    }

    private void craft(Player player, Material[] grid) {
        ItemStack result = server.craft(grid);
        if (result != null) {
            player.getInventory().addItem(result);
        }
        server.print(player.getName() + " crafted " + (result != null ? result.describe() : "nothing"));
    }

    private void printBlock(Block block) {
        server.print(block.getLocation() + " " + block.getBlockData()
                + (block.getState() instanceof Chest chest ? chest.getInventory().describe() : ""));
    }

    private void printBlocks(Location from, Location to) {
        for (int y = from.getBlockY(); y <= to.getBlockY(); y++) {
            for (int x = from.getBlockX(); x <= to.getBlockX(); x++) {
                for (int z = from.getBlockZ(); z <= to.getBlockZ(); z++) {
                    if (!world.getBlockAt(x, y, z).getType().isAir()) {
                        printBlock(world.getBlockAt(x, y, z));
                    }
                }
            }
        }
    }
}
