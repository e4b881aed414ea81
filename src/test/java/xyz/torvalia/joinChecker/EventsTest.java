/*
 * Checks the plugin's event handlers on a running TestServer: the join timer that fills
 * JoinCheckerManager.joined, lobby-mode ranks and chat prefixes read from the users table, the
 * refusal of help commands for non-ops, the server-list maximum, the cancelling of the timer on
 * quit, and tab completion. open opens the server before each test so players can join, and
 * restore closes it, turns lobby mode off and puts maximumPlayers back. Lobby mode is switched
 * through config.yml and a reload rather than a field, which is why lobby awaits the reload
 * message before a test goes on.
 */
package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.printed;
import static xyz.torvalia.joinChecker.TestServer.run;
import static xyz.torvalia.joinChecker.TestServer.sql;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.CollectionList;

/**
 * The other events: join timer and lobby ranks, lobby chat, help commands, server list ping, quit,
 * tab completion.
 */
class EventsTest {
    private int maximumPlayers;

    @BeforeEach
    void open() {
        TestServer.get();
        maximumPlayers = JoinCheckerManager.maximumPlayers;
        JoinCheckerManager.isServerOpen = true;
    }

    @AfterEach
    void restore() throws Exception {
        JoinCheckerManager.isServerOpen = false;
        // Lobby is switched off only when a test turned it on, since switching costs a reload.
        if (JoinCheckerManager.lobby) lobby(false);
        JoinCheckerManager.maximumPlayers = maximumPlayers;
    }

    /**
     * Lobby mode as a server owner sets it: the key in config.yml, then a reload.
     */
    private static void lobby(boolean on) throws Exception {
        TestServer.config("lobby", on);
        run("jr reload confirm");
        await("Reload complete.");
    }

    /**
     * Inserts a qualified users row with rank MVP, keyed by the UUID written without dashes, and
     * returns that UUID for a join.
     */
    private static UUID ranked() throws Exception {
        UUID id = UUID.randomUUID();
        sql("INSERT INTO users (minecraft_id, user_id, qualified, sponsor_rank) VALUES (?, ?, 1, ?)", id.toString().replace("-", ""), "1", "MVP");
        return id;
    }

    @Test
    void joinTimerAddsToJoinedAndIsSaved() throws Exception {
        UUID id = UUID.randomUUID();
        try {
            // On the main thread, so that no tick of the running server comes between.
            CompletableFuture<Boolean> early = new CompletableFuture<>();
            Bukkit.getScheduler().runTask(JoinChecker.getInstance(), () -> {
                TestServer.get().line("join Timer " + id);
                // The timer has not fired after 2399 ticks, so the player is not yet in joined.
                TestServer.get().line("tick 2399");
                early.complete(JoinCheckerManager.joined.contains(id));
            });
            assertFalse(early.get(10, TimeUnit.SECONDS));
            // Tick 2400 fires it.
            run("tick 1");
            assertTrue(JoinCheckerManager.joined.contains(id));
            // Opening saves config.yml, which now holds the UUID.
            run("jr open");
            await("Opened the server.");
            assertTrue(Files.readString(Path.of("plugins/JoinChecker/config.yml")).contains(id.toString()));
            // A reload reads the saved joined list back as previouslyJoined.
            run("jr reload confirm");
            assertTrue(JoinCheckerManager.previouslyJoined.contains(id));
        } finally {
            run("quit Timer");
            JoinCheckerManager.joined = new CollectionList<>();
            JoinCheckerManager.previouslyJoined = new CollectionList<>();
        }
    }

    @Test
    void lobbyJoinShowsRankOrDefault() throws Exception {
        UUID id = ranked();
        UUID plain = UUID.randomUUID();
        // Not qualified: no rank even with a sponsor_rank.
        sql("INSERT INTO users (minecraft_id, user_id, qualified, sponsor_rank) VALUES (?, ?, 0, ?)", plain.toString().replace("-", ""), "2", "MVP");
        lobby(true);
        try {
            run("join Ranked " + id);
            // A qualified player is sent their rank prefix, a player with no rank the text null.
            await("[Ranked] plugin message fap:prefix: " + id + " &5[MVP]");
            run("join Plain " + plain);
            await("[Plain] plugin message fap:prefix: " + plain + " null");
            // The team and list-name checks are made only after one tick has run.
            run("tick 1");
            Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
            // A ranked player is put on the 6team team, whose prefix shows the rank, and may fly;
            // an unranked one goes on the player team with a gray list name and may not.
            assertEquals("§5[MVP] ", board.getTeam("6team").getPrefix());
            assertTrue(board.getTeam("6team").getEntries().contains("Ranked"));
            assertEquals("§5[MVP] Ranked", Bukkit.getPlayerExact("Ranked").getPlayerListName());
            assertTrue(Bukkit.getPlayerExact("Ranked").getAllowFlight());
            assertTrue(board.getTeam("player").getEntries().contains("Plain"));
            assertFalse(board.getTeam("player").getEntries().contains("Ranked"));
            Player p = Bukkit.getPlayerExact("Plain");
            assertEquals("§7Plain", p.getPlayerListName());
            assertFalse(p.getAllowFlight());
        } finally {
            run("quit Ranked");
            run("quit Plain");
        }
    }

    @Test
    void lobbyChatCarriesRankPrefix() throws Exception {
        UUID id = ranked();
        try {
            // Joined before lobby mode is on, so the chat format does not depend on having joined
            // in lobby mode.
            run("join Chatty " + id);
            lobby(true);
            run("as Chatty hello");
            // The message reaches both players and the console with the rank prefix, and the
            // default chat format is not printed.
            for (String to : new String[]{"Alice", "Chatty", "CONSOLE"}) assertTrue(printed("[" + to + "] §5[MVP] Chatty§a: §fhello"));
            assertFalse(printed("<Chatty> hello"));
        } finally {
            run("quit Chatty");
        }
    }

    @Test
    void helpRefusedForNonOps() {
        try {
            run("join Helpless " + UUID.randomUUID());
            // Plain, Bukkit: and minecraft: help are all refused for the non-op before the server
            // would answer.
            for (String help : new String[]{"/help", "/Bukkit:help 2", "/minecraft:help"}) {
                run("as Helpless " + help);
                assertTrue(printed("[Helpless] §cYou are no longer OP."), help);
                assertFalse(printed("Unknown command"), help);
            }
            // An op's /help is not caught and reaches the server, which reports it as unknown
            // here.
            run("as Alice /help");
            assertTrue(printed("[Alice] Unknown command"));
            assertFalse(printed("You are no longer OP."));
        } finally {
            run("quit Helpless");
        }
    }

    @Test
    void pingShowsMaximumPlayers() {
        JoinCheckerManager.maximumPlayers = 42;
        run("ping");
        // The ping reply shows the plugin's limit, not the server's own.
        await("max players: 42");
    }

    @Test
    void quitCancelsJoinTimer() {
        UUID id = UUID.randomUUID();
        try {
            run("join Quitter " + id);
            run("tick 1200");
            run("quit Quitter");
            // Rejoining starts a new timer that is due only at tick 3600.
            run("join Quitter " + id);
            // The first session's timer is due now, and the UUID is online again.
            run("tick 1200");
            // Nothing was added at tick 2400, so quitting cancelled the first session's timer.
            assertFalse(JoinCheckerManager.joined.contains(id));
        } finally {
            run("quit Quitter");
        }
    }

    @Test
    void tabCompletesForOpsOnly() {
        try {
            run("join Tabby " + UUID.randomUUID());
            // Subcommands are completed by prefix, so co gives count and confirm.
            run("tab Alice co");
            await("[tab] count, confirm");
            run("tab Alice count 9");
            // A number argument is completed with the typed digits followed by each digit 0 to 9.
            await("[tab] 9, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99");
            run("tab Alice add Ta");
            assertEquals("[tab] Tabby", await("[tab]"));
            // mod offers its add, remove and list subcommands, and mod remove completes online
            // player names.
            run("tab Alice mod ");
            await("[tab] add, remove, list");
            run("tab Alice mod remove T");
            assertEquals("[tab] Tabby", await("[tab]"));
            // A non-op gets no completions at all.
            run("tab Tabby co");
            assertEquals("[tab] ", await("[tab]"));
        } finally {
            run("quit Tabby");
        }
    }
}
