package xyz.torvalia.joinChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import standin.StandinServer;
import standin.web.WebStandin;

/**
 * Starts the plugin once per test JVM in the server stand-in (its folder is the working folder,
 * target/server), against MariaDB and an in-process web stand-in serving stubs/web-data.json.
 * Alice (an op) is online; she is the staff member who is told things.
 */
public final class TestServer {
    public static final String ALICE = "6f6b4593-094b-4de2-9481-4c967fbc3280";
    public static final String BOB = "d65a307c-a995-4ae2-bbde-4a31fae87af8";
    public static final String CAROL = "7f010223-29e0-4610-9de0-66deb0955b3b";
    public static final String DAVE = "e7b9edf4-6fb1-4285-adb9-6b9e6f197db1";
    /**
     * Overridable with -Djc.db.
     */
    public static final String DB = System.getProperty("jc.db", "joinchecker_test");
    private static final ByteArrayOutputStream web = new ByteArrayOutputStream();
    private static StandinServer server;

    private TestServer() {
    }

    /**
     * Synchronized, so the server starts once per JVM. Later calls return the same one.
     */
    public static synchronized StandinServer get() {
        if (server != null) return server;
        try {
            // The default ../.. is the project root when the working folder is target/server.
            File stubs = new File(System.getProperty("basedir", "../.."), "stubs");
            // Port 0 takes a free port, and start returns the one chosen.
            String url = "http://127.0.0.1:" + new WebStandin(0, new File(stubs, "web-data.json"), new PrintStream(web, true, StandardCharsets.UTF_8)).start();
            System.setProperty("xyz.torvalia.mojangApi", url);
            System.setProperty("xyz.torvalia.mcleaksApi", url);
            try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB, "joinchecker", "joinchecker"); Statement s = c.createStatement()) {
                // Dropped so the plugin's start must create the tables afresh.
                s.executeUpdate("DROP TABLE IF EXISTS users, players, user_token, bans, moderators");
            }
            File config = new File("plugins/JoinChecker/config.yml");
            Files.createDirectories(config.getParentFile().toPath());
            Files.writeString(config.toPath(), "db:\n  yt:\n    host: 127.0.0.1:3306\n    name: " + DB + "\n    user: joinchecker\n    password: joinchecker\n"
                    + "base_url: " + url + "/v1\nwebhook: " + url + "/webhook\n");
        } catch (IOException | SQLException e) {
            // Unchecked, so callers of get() need no throws clause.
            throw new IllegalStateException(e);
        }
        server = new StandinServer(System.out);
        server.start();
        // The first login is refused (the server is closed) but makes Alice known, so she can be made op.
        server.line("join Alice " + ALICE);
        server.line("op Alice");
        server.line("join Alice " + ALICE);
        return server;
    }

    /**
     * Clears the printed lines, then runs one console line.
     */
    public static void run(String line) {
        get().clearOutput();
        get().line(line);
    }

    /**
     * The first line printed since the last run that contains the text, waiting up to 10 s.
     */
    public static String await(String text) {
        return get().await(text, 10000);
    }

    public static boolean printed(String text) {
        return get().output().stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Waits up to 10 s for a webhook body containing the text.
     */
    public static void awaitWebhook(String text) throws InterruptedException {
        awaitIn(web, text);
    }

    /**
     * Waits up to 10 s for the text in what was written to the stream.
     */
    public static void awaitIn(ByteArrayOutputStream out, String text) throws InterruptedException {
        // 100 × 100 ms is 10 s. The check after the loop tells a timeout from a match.
        for (int i = 0; i < 100 && !out.toString(StandardCharsets.UTF_8).contains(text); i++) Thread.sleep(100);
        if (!out.toString(StandardCharsets.UTF_8).contains(text)) throw new AssertionError("nothing with " + text);
    }

    /**
     * Writes a top-level "key: value" line into config.yml, in place of the key's old line.
     */
    public static void config(String key, Object value) throws IOException {
        Path config = Path.of("plugins/JoinChecker/config.yml");
        // Only a line starting with the key at column 0 and ending in a newline is dropped. The
        // key is a regex. For example, config("maximumPlayers", 30) appends "maximumPlayers: 30".
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*\\n", "") + key + ": " + value + "\n");
    }

    public static void sql(String sql, Object... params) throws SQLException {
        // This uses the plugin's own connection, so it fails once the plugin is disabled.
        try (PreparedStatement s = JoinCheckerManager.sequelize.getConnection().prepareStatement(sql)) {
            // JDBC parameters are 1-based.
            for (int i = 0; i < params.length; i++) s.setObject(i + 1, params[i]);
            s.executeUpdate();
        }
    }

    /**
     * The first column of the first row, or null.
     */
    public static String query(String sql, Object... params) throws SQLException {
        try (PreparedStatement s = JoinCheckerManager.sequelize.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) s.setObject(i + 1, params[i]);
            try (ResultSet rs = s.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
