/*
 * Loads the plugin into a StandInServer and checks that enabling logged its startup lines, wrote
 * config.yml, made the plugin luckyblock's tab completer and lb its alias, and that closing logs
 * the disable message.
 */
package com.github.velvimex;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin enables as a server loads it, and disables on stop.
 */
class PluginStartTest {

    @Test
    void enablesFromPluginYmlAndDisablesOnStop(@TempDir Path dir) throws Exception {
        StandInServer server = new StandInServer(dir);
        // printed() returns only what was output since its last call, so the final check sees just
        // what close() prints.
        String enabled = server.printed();
        assertTrue(enabled.contains("Loaded 12 outcomes with total weight: 278"), enabled);
        assertTrue(enabled.contains("PaperVelviMex v1.0.0 Enabled!"), enabled);
        assertTrue(Files.exists(dir.resolve("plugins/PaperVelviMex/config.yml")));
        assertSame(PaperVelviMex.getInstance(), server.server().getCommand("luckyblock").getTabCompleter());
        // getCommand also matches aliases, so both names give the same command object.
        assertSame(server.server().getCommand("luckyblock"), server.server().getCommand("lb"));

        server.close();
        assertTrue(server.printed().contains("PaperVelviMex has been disabled!"));
    }
}
