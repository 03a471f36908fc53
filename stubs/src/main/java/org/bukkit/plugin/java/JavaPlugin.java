/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin's base class; the server sets it up before onEnable. */
public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    /** Sets the plugin up (stand-in helper for the server's loader). */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new ConsoleHandler() {
            {
                setFormatter(new Formatter() {
                    @Override
                    public String format(LogRecord r) {
                        return "[" + r.getLevel() + "] [" + getName() + "] " + formatMessage(r);
                    }
                });
            }

            @Override
            public void publish(LogRecord r) {
                server.print(getFormatter().format(r));
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) {
        return server.getCommand(name);
    }

    /** Copies config.yml out of the plugin jar into the data folder when it is absent. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        // A missing resource is only logged as severe here, where Bukkit throws
        // IllegalArgumentException for an embedded config.yml it cannot find.
        try (InputStream in = loader.getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException | NullPointerException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Reads only the data folder file, unlike Bukkit, which also sets the jar's config.yml as
        // the defaults.
        config = new FileConfiguration(new File(dataFolder, "config.yml").toPath());
    }
}
