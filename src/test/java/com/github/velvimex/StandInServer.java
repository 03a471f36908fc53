package com.github.velvimex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;
import standin.Console;

/**
 * Test helper: the stand-in server in-process, with the plugin loaded from the test class path's plugin.yml
 * into a fresh folder, and console lines run as the README start command runs them.
 */
final class StandInServer implements AutoCloseable {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Auto-flush makes each line visible to printed() as soon as it is written.
     */
    private final Server server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
    private final Console console = new Console(server);
    private final Path config;
    /**
     * This is a character offset into the decoded output. printed() returns only the text after
     * it.
     */
    private int read;
    private boolean closed;

    /**
     * Starts the server and enables the plugin.
     *
     * @param folder The folder that holds plugins/
     */
    StandInServer(Path folder) throws Exception {
        // The plugin is loaded from the test class path into a plugins folder under the given
        // directory, where it writes its config.yml.
        server.loadPlugin(getClass().getClassLoader(), folder.resolve("plugins").toFile());
        config = folder.resolve("plugins/PaperVelviMex/config.yml");
    }

    /**
     * Runs console lines.
     *
     * @param lines The lines
     * @return What they printed
     */
    String run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
        return printed();
    }

    /**
     * Gets what was printed since the last call.
     *
     * @return The new output
     */
    String printed() {
        String all = output.toString(StandardCharsets.UTF_8);
        // The whole buffer is decoded each time and the part already returned is cut off.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /**
     * Edits the data folder's config.yml as an admin would, then runs lb reload.
     *
     * @param values Dotted paths and their new values
     * @return What the reload printed
     */
    @SuppressWarnings("unchecked")
    String configure(Map<String, Object> values) {
        try {
            // The YAML loads as nested maps. Each path walks the existing sections, so a missing
            // middle section fails with a NullPointerException.
            Map<String, Object> root = new Yaml().load(Files.readString(config));
            values.forEach((path, value) -> {
                Map<String, Object> node = root;
                String[] parts = path.split("\\.");
                for (int i = 0; i < parts.length - 1; i++) {
                    node = (Map<String, Object>) node.get(parts[i]);
                }
                node.put(parts[parts.length - 1], value);
            });
            // Dumping rewrites the whole file, so comments and layout are lost.
            Files.writeString(config, new Yaml().dump(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return run("lb reload");
    }

    /**
     * Enables only the named outcome's config section, then runs lb reload.
     *
     * @param section The outcome's section, such as treasure.diamonds
     * @return What the reload printed
     */
    String only(String section) {
        // A HashMap is used because 12 entries are more than Map.of accepts.
        Map<String, Object> values = new java.util.HashMap<>();
        for (String s : new String[] {"treasure.diamonds", "treasure.netherite-armor", "treasure.lucky-sword",
                "treasure.lucky-bow", "treasure.lucky-potion", "mobs.bob-giant", "mobs.bee-swarm",
                "structures.cage-trap", "structures.chest-tower", "explosions.tnt", "explosions.explosion",
                "special.wishing-well"}) {
            // Every listed section is written, and only the named one is true. A name that is not
            // on the list disables them all.
            values.put("outcomes." + s + ".enabled", s.equals(section));
        }
        return configure(values);
    }

    /**
     * Gets the stand-in server.
     *
     * @return The server
     */
    Server server() {
        return server;
    }

    @Override
    public void close() {
        // The flag ensures the plugin is disabled only once, even if a test closes the server
        // before stop does.
        if (!closed) {
            server.disablePlugin();
        }
        closed = true;
    }
}
