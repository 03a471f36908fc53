/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The stand-in server: one plugin, one world, its players, scheduler, events, commands and recipes. */
public class Server {
    private final PrintStream out;
    private final World world = new World(this, "world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this::print);
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<ShapedRecipe> recipes = new ArrayList<>();
    private JavaPlugin plugin;
    private int lastEntityId;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints a line on the console. */
    public void print(String line) {
        out.println(line);
    }

    /**
     * Loads a plugin the way a server does: reads plugin.yml from the loader, creates its main class, gives it
     * the data folder plugins/NAME/ below the given folder and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        description.getCommands().forEach((name, settings) -> commands.put(name, new PluginCommand(name,
                settings != null && settings.get("aliases") instanceof List<?> a ? a.stream().map(String::valueOf)
                        .toList() : List.of(), plugin)));
        enablePlugin();
        return plugin;
    }

    /** Enables the loaded plugin. */
    public void enablePlugin() {
        print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.onEnable();
    }

    /** Disables the plugin: onDisable, then its listeners and tasks are dropped. */
    public void disablePlugin() {
        print("[INFO] Disabling " + plugin.getName());
        plugin.onDisable();
        pluginManager.unregister(plugin);
        scheduler.cancelTasks(plugin);
    }

    /** Whether plugin.yml gives a permission to players who are not op: only when its default is true. */
    public boolean getPermissionDefault(String permission) {
        Map<String, Object> settings = plugin.getDescription().getPermissions().get(permission);
        return settings != null && String.valueOf(settings.get("default")).equals("true");
    }

    /** A command by name or alias. */
    public PluginCommand getCommand(String name) {
        return commands.values().stream().filter(c -> c.getName().equalsIgnoreCase(name)
                || c.getAliases().contains(name.toLowerCase())).findFirst().orElse(null);
    }

    /** Runs a command line for a sender; false when no plugin command has that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.getPlugin().onCommand(sender, command, words[0], List.of(words).subList(1, words.length)
                .toArray(new String[0]));
        return true;
    }

    /** The completions a command's tab completer offers for a line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        if (command == null || command.getTabCompleter() == null || words.length < 2) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, (Command) command, words[0],
                List.of(words).subList(1, words.length).toArray(new String[0]));
    }

    /** Adds a player at the world's spawn. */
    public Player join(String name, boolean op) {
        Player player = world.add(new Player(this, name, op), new Location(world, 0.5, 64, 0.5));
        players.put(name.toLowerCase(), player);
        return player;
    }

    /** The next entity id (stand-in helper for World). */
    public int nextEntityId() {
        return ++lastEntityId;
    }

    /** One server tick: scheduled tasks, then the world. */
    public void tick() {
        scheduler.tick();
        world.tick();
    }

    /** The result of the first recipe that a 3×3 grid matches, or null. */
    public ItemStack craft(Material[] grid) {
        return recipes.stream().filter(r -> r.matches(grid)).findFirst().map(ShapedRecipe::getResult).orElse(null);
    }

    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld() { return world; }
    public boolean addRecipe(ShapedRecipe recipe) { return recipes.add(recipe); }
    public boolean removeRecipe(NamespacedKey key) { return recipes.removeIf(r -> r.getKey().equals(key)); }
}
