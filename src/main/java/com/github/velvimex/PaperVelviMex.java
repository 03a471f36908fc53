/*
 * Runs the plugin's lifecycle and its luckyblock admin command. onEnable caches the config
 * switches, builds the two managers and registers recipes. It then registers the block and item
 * listeners, which read the managers from this object and so must come after them. onCommand
 * checks the velvimex.admin permission and dispatches on the first argument to give, reload or the
 * three item-give subcommands; each of these resolves a target player from the second argument or
 * uses the sender. onTabComplete follows the same argument layout, and other classes reach the
 * cached switches and the managers through the getters or the static instance.
 */
package com.github.velvimex;

import com.github.velvimex.listeners.BlockListener;
import com.github.velvimex.listeners.ItemListener;
import com.github.velvimex.managers.LuckyBlockManager;
import com.github.velvimex.managers.OutcomeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main plugin class for PaperVelviMex.
 * 
 * Allows players to craft and break Lucky Blocks that trigger random outcomes.
 */
public class PaperVelviMex extends JavaPlugin implements TabCompleter {

    /**
     * Set at the start of onEnable and not cleared in onDisable, so getInstance returns null only
     * before the first enable.
     */
    private static PaperVelviMex instance;
    private LuckyBlockManager luckyBlockManager;
    private OutcomeManager outcomeManager;
    /**
     * Shared parser for config message strings, used by parseMessage and handed out by
     * getMiniMessage.
     */
    private MiniMessage miniMessage;
    
    // Cached configuration values
    private boolean destructiveOutcomes;
    /**
     * Like the flag above, these mirror settings keys and default to true when a key is missing;
     * loadConfiguration refreshes all three.
     */
    private boolean particlesEnabled;
    private boolean soundsEnabled;

    @Override
    public void onEnable() {
        instance = this;
        miniMessage = MiniMessage.miniMessage();
        
        // Save default configuration
        saveDefaultConfig();
        // Runs after saveDefaultConfig, so on a first start the cached values come from the copied
        // default file.
        loadConfiguration();
        
        // Initialize managers
        luckyBlockManager = new LuckyBlockManager(this);
        // Both managers must exist before the listeners are built, because BlockListener copies
        // them from the getters in its constructor; reordering would leave it holding nulls.
        outcomeManager = new OutcomeManager(this);
        
        // Register recipes
        luckyBlockManager.registerRecipes();
        
        // Register event listeners
        getServer().getPluginManager().registerEvents(new BlockListener(this), this);
        getServer().getPluginManager().registerEvents(new ItemListener(this), this);
        
        // Register command with tab completion
        PluginCommand command = getCommand("luckyblock");
        if (command != null) {
            // getCommand returns null when luckyblock is not declared in the plugin descriptor,
            // and then no tab completer is attached.
            command.setTabCompleter(this);
        }
        
        getLogger().info("╔════════════════════════════════════════╗");
        getLogger().info("║   PaperVelviMex v" + getDescription().getVersion() + " Enabled!    ║");
        getLogger().info("║   Compatible with MC 1.21.1 - 1.21.8   ║");
        getLogger().info("╚════════════════════════════════════════╝");
    }

    @Override
    public void onDisable() {
        // Unregister recipes
        if (luckyBlockManager != null) {
            // Null when onEnable stopped before creating the manager, in which case there are no
            // recipes to remove.
            luckyBlockManager.unregisterRecipes();
        }
        
        getLogger().info("PaperVelviMex has been disabled!");
    }

    /**
     * Load configuration values into memory.
     */
    private void loadConfiguration() {
        // Each key falls back to true, so a config without a settings section turns on all three
        // features.
        destructiveOutcomes = getConfig().getBoolean("settings.destructive-outcomes", true);
        particlesEnabled = getConfig().getBoolean("settings.particles-enabled", true);
        soundsEnabled = getConfig().getBoolean("settings.sounds-enabled", true);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, 
                             @NotNull String label, @NotNull String[] args) {
        if (!command.getName().equalsIgnoreCase("luckyblock")) {
            // Any other command name is left unhandled, and returning false lets Bukkit show that
            // command's usage text.
            return false;
        }
        
        // Permission check
        if (!sender.hasPermission("velvimex.admin")) {
            sender.sendMessage(parseMessage(getConfig().getString("messages.no-permission", 
                    "<red>You don't have permission to do that!</red>")));
            // Returning true after a refusal keeps Bukkit from also printing the usage text.
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Subcommand matching ignores case, so GIVE works, and any unknown word shows the help
        // list instead of an error.
        switch (args[0].toLowerCase()) {
            case "give" -> handleGiveCommand(sender, args);
            case "reload" -> handleReloadCommand(sender);
            case "givesword" -> handleGiveItemCommand(sender, args, "sword");
            case "givebow" -> handleGiveItemCommand(sender, args, "bow");
            case "givepotion" -> handleGiveItemCommand(sender, args, "potion");
            default -> sendHelp(sender);
        }
        
        // Every handled path returns true, because each branch already sent its own feedback.
        return true;
    }

    /**
     * Handle /lb give [player] [luck] command.
     */
    private void handleGiveCommand(CommandSender sender, String[] args) {
        // Index 1 holds the optional player name; when resolveTarget returns null it has already
        // told the sender why.
        Player target = resolveTarget(sender, args, 1);
        if (target == null) return;
        
        // Luck stays 0 when the third argument is omitted.
        int luck = 0;
        if (args.length >= 3) {
            try {
                luck = Integer.parseInt(args[2]);
                // Clamp luck to the configured range
                int minLuck = getConfig().getInt("settings.min-luck", -100);
                int maxLuck = getConfig().getInt("settings.max-luck", 100);
                // Clamps into the range from min-luck to max-luck, read on each call so a reload
                // applies at once; with the defaults, 250 becomes max(-100, min(100, 250)) = 100
                // and -300 becomes max(-100, -300) = -100.
                luck = Math.max(minLuck, Math.min(maxLuck, luck));
            } catch (NumberFormatException e) {
                // Only text that is not an integer reaches here, including numbers beyond the int
                // range such as 3000000000; in-range-format numbers outside the limits were
                // clamped above, not rejected.
                sender.sendMessage(parseMessage(getConfig().getString("messages.invalid-luck", 
                        "<red>Invalid luck value! Must be between -100 and 100.</red>")));
                return;
            }
        }
        
        target.getInventory().addItem(luckyBlockManager.createLuckyBlock(luck));
        // Reports the clamped value, not the one typed.
        sender.sendMessage(Component.text("Gave Lucky Block (Luck: " + luck + ") to " + target.getName())
                .color(NamedTextColor.GREEN));
    }

    /**
     * Handle /lb givesword/givebow/givepotion commands.
     */
    private void handleGiveItemCommand(CommandSender sender, String[] args, String type) {
        Player target = resolveTarget(sender, args, 1);
        if (target == null) return;
        
        // type is one of the three literals passed by onCommand; any other value would give
        // nothing and send no message.
        switch (type) {
            case "sword" -> {
                target.getInventory().addItem(luckyBlockManager.createLuckySword());
                sender.sendMessage(Component.text("Gave Lucky Sword to " + target.getName())
                        .color(NamedTextColor.GREEN));
            }
            case "bow" -> {
                target.getInventory().addItem(luckyBlockManager.createLuckyBow());
                sender.sendMessage(Component.text("Gave Lucky Bow to " + target.getName())
                        .color(NamedTextColor.GREEN));
            }
            case "potion" -> {
                target.getInventory().addItem(luckyBlockManager.createLuckyPotion());
                sender.sendMessage(Component.text("Gave Lucky Potion to " + target.getName())
                        .color(NamedTextColor.GREEN));
            }
        }
    }

    /**
     * Resolve target player from command args or use sender.
     */
    @Nullable
    private Player resolveTarget(CommandSender sender, String[] args, int index) {
        Player target;
        
        // A name given at the index takes priority over the sender, and a non-player sender
        // without a name gets an error because it has no inventory to receive items.
        if (args.length > index) {
            target = getServer().getPlayer(args[index]);
            if (target == null) {
                sender.sendMessage(parseMessage(getConfig().getString("messages.player-not-found", 
                        "<red>Player not found!</red>")));
                return null;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(Component.text("Please specify a player!")
                    .color(NamedTextColor.RED));
            return null;
        }
        
        return target;
    }

    /**
     * Handle /lb reload command.
     */
    private void handleReloadCommand(CommandSender sender) {
        // Order matters: the file is reread first, then the cached switches, then the outcome
        // manager, so each step sees the new values.
        reloadConfig();
        loadConfiguration();
        if (outcomeManager != null) {
            outcomeManager.reload();
        }
        // Read after the reload, so an edited success message shows immediately.
        sender.sendMessage(parseMessage(getConfig().getString("messages.config-reloaded", 
                "<green>Configuration reloaded successfully!</green>")));
    }

    /**
     * Send help message to sender.
     */
    private void sendHelp(CommandSender sender) {
        // Blank lines before and after frame the command list in chat.
        sender.sendMessage(Component.empty());
        sender.sendMessage(Component.text("══════ VelviMex Commands ══════")
                .color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/lb give [player] [luck]")
                .color(NamedTextColor.YELLOW)
                .append(Component.text(" - Give a Lucky Block")
                        .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/lb givesword [player]")
                .color(NamedTextColor.YELLOW)
                .append(Component.text(" - Give a Lucky Sword")
                        .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/lb givebow [player]")
                .color(NamedTextColor.YELLOW)
                .append(Component.text(" - Give a Lucky Bow")
                        .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/lb givepotion [player]")
                .color(NamedTextColor.YELLOW)
                .append(Component.text(" - Give a Lucky Potion")
                        .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/lb reload")
                .color(NamedTextColor.YELLOW)
                .append(Component.text(" - Reload configuration")
                        .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.empty());
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, 
                                                 @NotNull String alias, @NotNull String[] args) {
        // Senders without the admin permission get no suggestions, which matches the refusal in
        // onCommand.
        if (!sender.hasPermission("velvimex.admin")) {
            return List.of();
        }
        
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Example: typing giv keeps give, givesword, givebow and givepotion after the final
            // filter, and an empty argument keeps all five.
            completions.addAll(Arrays.asList("give", "givesword", "givebow", "givepotion", "reload"));
        } else if (args.length == 2) {
            if (Arrays.asList("give", "givesword", "givebow", "givepotion").contains(args[0].toLowerCase())) {
                // Player names are offered only for subcommands that take a target, not for
                // reload.
                completions.addAll(getServer().getOnlinePlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList()));
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            // Sample luck values for give only; any integer is accepted and clamped when the
            // command runs.
            completions.addAll(Arrays.asList("-100", "-50", "0", "50", "100"));
        }
        
        // Filter based on current input
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Parse a message string using MiniMessage format.
     */
    private Component parseMessage(String message) {
        // A null input returns an empty component, so it never reaches deserialize.
        if (message == null) return Component.empty();
        return miniMessage.deserialize(message);
    }

    /**
     * Get the plugin instance.
     */
    public static PaperVelviMex getInstance() {
        // Null until onEnable has run.
        return instance;
    }

    /**
     * Get the LuckyBlockManager.
     */
    public LuckyBlockManager getLuckyBlockManager() {
        // Null before onEnable has created it.
        return luckyBlockManager;
    }

    /**
     * Get the OutcomeManager.
     */
    public OutcomeManager getOutcomeManager() {
        // Null before onEnable has created it; the reload command calls reload on it.
        return outcomeManager;
    }

    /**
     * Check if destructive outcomes are enabled.
     * 
     * @return True if enabled
     */
    public boolean isDestructiveOutcomesEnabled() {
        // Returns the value cached at enable or at the last reload, not a live config read.
        return destructiveOutcomes;
    }

    /**
     * Check if particles are enabled.
     * 
     * @return True if enabled
     */
    public boolean isParticlesEnabled() {
        // BlockListener checks this before spawning placement particles.
        return particlesEnabled;
    }

    /**
     * Check if sounds are enabled.
     * 
     * @return True if enabled
     */
    public boolean isSoundsEnabled() {
        // BlockListener checks this before playing placement sounds.
        return soundsEnabled;
    }

    /**
     * Get the MiniMessage instance.
     * 
     * @return The MiniMessage instance
     */
    public MiniMessage getMiniMessage() {
        // The single parser created in onEnable, shared so that callers format messages the same
        // way parseMessage does.
        return miniMessage;
    }
}
