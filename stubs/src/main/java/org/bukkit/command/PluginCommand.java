/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

/** A command from a plugin's plugin.yml, with its aliases and tab completer. */
public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private final List<String> aliases;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, JavaPlugin plugin) {
        super(name);
        this.aliases = aliases;
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() { return plugin; }
    public List<String> getAliases() { return aliases; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
