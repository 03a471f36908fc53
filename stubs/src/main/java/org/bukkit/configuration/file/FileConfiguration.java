/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A YAML file's values, read with snakeyaml and looked up by dotted path. */
public class FileConfiguration {
    private final Map<?, ?> root;

    public FileConfiguration(Path file) {
        Map<?, ?> loaded = Map.of();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Map<?, ?> read = new Yaml().load(reader);
                loaded = read != null ? read : Map.of();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        root = loaded;
    }

    /** The value at a dotted path, or null. */
    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return node;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }
}
