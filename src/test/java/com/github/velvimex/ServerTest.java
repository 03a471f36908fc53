package com.github.velvimex;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test helper: each test gets a fresh stand-in server with the plugin enabled, the op Steve and the player Alex.
 */
abstract class ServerTest {

    /**
     * A new server is created for each test, so no state carries over between tests.
     */
    protected StandInServer server;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        server = new StandInServer(dir);
        // Steve is an op and joins first; Alex has no op.
        server.run("join Steve op", "join Alex");
    }

    @AfterEach
    void stop() {
        server.close();
    }
}
