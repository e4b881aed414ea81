package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.query;
import static xyz.torvalia.joinChecker.TestServer.run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1-3: start, stop and reload.
 */
class PluginLifeTest {
    @Test
    void startCreatesTablesAndSavesVersion() throws Exception {
        TestServer.get();
        assertTrue(JoinCheckerManager.init);
        assertEquals("5", query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? AND table_name IN (?, ?, ?, ?, ?)",
                TestServer.DB, "users", "players", "user_token", "bans", "moderators"));
        assertTrue(Files.readString(Path.of("plugins/JoinChecker/version.yml")).contains("version: 1.0.0"));
        run("jr version");
        await("JoinChecker バージョン 1.0.0");
    }

    @Test
    void enableReplaysOnlinePlayersThroughJoin() {
        TestServer.get();
        JoinChecker.j.clear();
        JoinChecker.getInstance().onEnable();
        run("tick 1");
        assertTrue(JoinChecker.j.contains(UUID.fromString(TestServer.ALICE)));
    }

    @Test
    void disableSavesConfigAndClosesDatabase() throws Exception {
        TestServer.get();
        JoinCheckerManager.maximumPlayers = 77;
        JoinChecker.getInstance().onDisable();
        try {
            assertFalse(JoinCheckerManager.init);
            assertTrue(Files.readString(Path.of("plugins/JoinChecker/config.yml")).contains("maximumPlayers: 77"));
            for (int i = 0; i < 50 && !JoinCheckerManager.sequelize.getConnection().isClosed(); i++) Thread.sleep(100);
            assertTrue(JoinCheckerManager.sequelize.getConnection().isClosed());
        } finally {
            JoinChecker.getManager().init();
        }
        assertEquals(77, JoinCheckerManager.maximumPlayers);
    }

    @Test
    void reloadNeedsConfirmOrAsync() {
        run("jr reload");
        await("To confirm, run /jr reload confirm.");
        assertFalse(TestServer.printed("Reload complete."));
        run("jr reload confirm");
        await("Reload complete.");
        run("jr reload async");
        await("Reload complete.");
    }
}
