/*
 * These tests check that the plugin, run once per JVM through TestServer.get, creates its tables
 * and version file on start, replays online players through join on enable, reloads config only
 * when confirmed or async, and saves state and closes the database on disable. JUnit gives
 * unannotated methods the default order of Integer.MAX_VALUE / 2, so the test marked
 * Integer.MAX_VALUE runs after the others.
 */
package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.query;
import static xyz.torvalia.joinChecker.TestServer.run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.yaml.snakeyaml.Yaml;

import util.CollectionList;

/**
 * Plugin life: start, stop and reload. Each test class has a JVM of its own, so the disable test
 * goes last here and leaves the plugin disabled.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginLifeTest {
    @Test
    void startCreatesTablesAndSavesVersion() throws Exception {
        TestServer.get();
        assertTrue(JoinCheckerManager.init);
        // Five names are listed, so a count of "5" means each table exists; query reads the first
        // column as a string, hence "5" rather than 5.
        assertEquals("5", query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? AND table_name IN (?, ?, ?, ?, ?)",
                TestServer.DB, "users", "players", "user_token", "bans", "moderators"));
        assertTrue(Files.readString(Path.of("plugins/JoinChecker/version.yml")).contains("version: 1.0.0"));
    }

    @Test
    void enableReplaysOnlinePlayersThroughJoin() {
        TestServer.get();
        // The set is emptied first, so Alice's UUID can only reappear through the replay that
        // onEnable starts.
        JoinChecker.joinedThisGame.clear();
        JoinChecker.getInstance().onEnable();
        // The check waits one server tick after onEnable, so the replay need not happen inside the
        // call itself.
        run("tick 1");
        assertTrue(JoinChecker.joinedThisGame.contains(UUID.fromString(TestServer.ALICE)));
    }

    @SuppressWarnings("unchecked")
    @Test
    @Order(Integer.MAX_VALUE)
    void disableSavesConfigAndClosesDatabase() throws Exception {
        TestServer.get();
        UUID id = UUID.randomUUID();
        // Each field set here gets a distinct value, so the saved config.yml can only hold it if
        // disable wrote the current state.
        JoinCheckerManager.joined = new CollectionList<>(id);
        JoinCheckerManager.maximumPlayers = 77;
        JoinCheckerManager.throughList.add(id, "Saved");
        JoinCheckerManager.showBanLogs.put(id, true);
        JoinCheckerManager.hideLogs.add(id);
        run("jr disable");
        await("JoinChecker disabled");
        run("jr info");
        // After disable the jr command is no longer known to the console.
        await("[CONSOLE] Unknown command");
        Map<String, Object> config = new Yaml().load(Files.readString(Path.of("plugins/JoinChecker/config.yml")));
        assertEquals(List.of(id.toString()), config.get("joined"));
        assertEquals(77, config.get("maximumPlayers"));
        assertEquals("Saved", ((Map<String, Object>) config.get("throughList")).get(id.toString()));
        assertEquals(true, ((Map<String, Object>) config.get("showBanLogs")).get(id.toString()));
        assertEquals(List.of(id.toString()), config.get("hideLogs"));
        // Polls up to 50 times at 100 ms, about 5 s, because the connection may close after the
        // disable message appears.
        for (int i = 0; i < 50 && !JoinCheckerManager.sequelize.getConnection().isClosed(); i++) Thread.sleep(100);
        assertTrue(JoinCheckerManager.sequelize.getConnection().isClosed());
    }

    @Test
    void reloadNeedsConfirmOrAsync() throws Exception {
        TestServer.get();
        TestServer.config("maximumPlayers", 30);
        run("jr reload");
        await("To confirm, run /jr reload confirm.");
        // A bare reload only prompts, so the value read before the file changed must stay in
        // place.
        assertNotEquals(30, JoinCheckerManager.maximumPlayers);
        run("jr reload confirm");
        await("Reload complete.");
        assertEquals(30, JoinCheckerManager.maximumPlayers);
        // A new value, 31, makes the async reload's effect visible apart from the earlier
        // confirmed one.
        TestServer.config("maximumPlayers", 31);
        run("jr reload async");
        await("Reload complete.");
        assertEquals(31, JoinCheckerManager.maximumPlayers);
    }
}
