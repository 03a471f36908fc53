/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) throws IOException {
        try (in) {
            yaml = new Yaml().load(in);
        }
    }

    public String getName() { return (String) yaml.get("name"); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return (String) yaml.get("main"); }

    /** The commands section: name to its settings. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /** The permissions section: name to its settings. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
    }
}
