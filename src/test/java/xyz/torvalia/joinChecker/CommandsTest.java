/*
 * Drives the /jr subcommands other than the ban commands through the shared TestServer, whose run
 * feeds in a console line, await waits for a matching output line and printed checks for one. Each
 * test changes static state on JoinCheckerManager, JoinChecker, ChusenCommand or SqlUtils, then
 * checks the reply, the state and often config.yml or the database through query and sql. That
 * state is shared by every test, so start records maximumPlayers, restore puts flags and limits
 * back afterwards, and tests that add list entries, players or rows remove them in finally blocks.
 */
package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.ALICE;
import static xyz.torvalia.joinChecker.TestServer.BOB;
import static xyz.torvalia.joinChecker.TestServer.CAROL;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.printed;
import static xyz.torvalia.joinChecker.TestServer.query;
import static xyz.torvalia.joinChecker.TestServer.run;
import static xyz.torvalia.joinChecker.TestServer.sql;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import util.CollectionList;
import util.ref.DataCache;

import xyz.torvalia.joinChecker.commands.ChusenCommand;
import xyz.torvalia.joinChecker.utils.SponsorRank;
import xyz.torvalia.joinChecker.utils.SqlUtils;

/**
 * The /jr commands other than the ban commands.
 */
class CommandsTest {
    /**
     * Global join limit as it stood before the test, kept so restore can put it back after
     * infoAndVersion and limitsTakeNumbersOnly change it.
     */
    private int maximumPlayers;

    @BeforeEach
    void start() {
        TestServer.get();
        maximumPlayers = JoinCheckerManager.maximumPlayers;
    }

    @AfterEach
    void restore() {
        // Each flag and limit goes back to the value the other tests start from; toggles, for
        // example, expects the first /jr listener to refuse listeners, so allowNoob must be true
        // again.
        JoinCheckerManager.isServerOpen = false;
        JoinCheckerManager.oneMoreGame = true;
        JoinCheckerManager.maximumPlayers = maximumPlayers;
        JoinCheckerManager.allowSubs = JoinCheckerManager.allowYT = JoinCheckerManager.allowDiscord = false;
        JoinCheckerManager.allowNoob = true;
        JoinCheckerManager.whitelist = JoinCheckerManager.allowRejoin = JoinCheckerManager.debug = false;
        JoinCheckerManager.normalPlayersLimit = -1;
        JoinCheckerManager.sponsorsLimit = 100;
    }

    /**
     * Reads config.yml from disk as a YAML map, so tests check what saveConfig wrote rather than
     * only the in-memory fields.
     */
    private static Map<String, Object> config() throws Exception {
        return new Yaml().load(Files.readString(Path.of("plugins/JoinChecker/config.yml")));
    }

    @Test
    void nonModeratorIsRefusedEveryCommand() {
        try {
            // The server is open only while Nobody1 passes the login gate, then closed again, so a
            // /jr open that got through would show up as isServerOpen turning true.
            JoinCheckerManager.isServerOpen = true;
            run("join Nobody1 " + UUID.randomUUID());
            JoinCheckerManager.isServerOpen = false;
            run("as Nobody1 /jr open");
            await("[Nobody1] §c権限がありません。");
            assertFalse(JoinCheckerManager.isServerOpen);
        } finally {
            run("quit Nobody1");
        }
    }

    @Test
    void usageListForNoOrUnknownSubcommand() {
        // A bare /jr and an unknown subcommand both print the usage list; two of its lines are
        // awaited for each.
        for (String line : new String[]{"jr", "jr nosuch"}) {
            run(line);
            await("[CONSOLE] §a/jr add <Player>§7 - §dスルーリストにプレイヤーを追加します。");
            await("[CONSOLE] §a/jr whitelist§7 - §dホワイトリストを切り替えます。");
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    void addAndRemoveThroughList() throws Exception {
        UUID id = UUID.randomUUID();
        try {
            run("jr add Bob");
            await("[CONSOLE] §a> スルーリストにプレイヤーを追加しました。");
            // Adding by name stores the player's name under their UUID, both in memory and in the
            // throughList section of config.yml.
            assertEquals("Bob", JoinCheckerManager.throughList.get(UUID.fromString(BOB)));
            assertEquals("Bob", ((Map<String, Object>) config().get("throughList")).get(BOB));
            run("jr remove Bob");
            await("[CONSOLE] §a> スルーリストからプレイヤーを削除しました。");
            assertFalse(JoinCheckerManager.throughList.containsKey(UUID.fromString(BOB)));
            assertFalse(((Map<String, Object>) config().get("throughList")).containsKey(BOB));
            run("jr add " + id);
            await("スルーリストにプレイヤーを追加しました。");
            // Adding a raw UUID stores "<UUID:...>" as the name, since no player name is known for
            // it.
            assertEquals("<UUID:" + id + ">", JoinCheckerManager.throughList.get(id));
            // Saved, and read back by init.
            JoinCheckerManager.throughList.remove(id);
            run("jr reload confirm");
            assertEquals("<UUID:" + id + ">", JoinCheckerManager.throughList.get(id));
            // PlayerOne is on the permanent through list, which /jr remove refuses to touch.
            run("jr remove PlayerOne");
            await("[CONSOLE] §c> このプレイヤーはスルーリストから削除できません。");
            assertTrue(JoinCheckerManager.permanentThroughList.containsValue("PlayerOne"));
            run("jr add Nemo");
            await("[CONSOLE] §cプレイヤーが見つかりません。");
            run("jr remove Nemo");
            await("[CONSOLE] §cプレイヤーが見つかりません。");
        } finally {
            // Removes both entries and saves, so config.yml carries no through-list entries from
            // this test into later ones.
            JoinCheckerManager.throughList.remove(id);
            JoinCheckerManager.throughList.remove(UUID.fromString(BOB));
            JoinChecker.getManager().saveConfig();
        }
    }

    @Test
    void infoAndVersion() {
        // A distinctive value, so the info line can be checked for it.
        JoinCheckerManager.maximumPlayers = 55;
        run("jr info");
        await("[CONSOLE] §6> サーバー開放§7: §eいいえ");
        await("[CONSOLE] §6> 全体の参加上限§7: §e55人 §7(スルーリスト: +");
        // The test expects the permanent through list to report six members.
        await("[CONSOLE] §6> 削除不可能なスルーリスト(6人)§7: §e");
        run("jr version");
        await("[CONSOLE] §aJoinChecker バージョン 1.0.0");
        // Build and commit lines are matched by their prefix only.
        await("[CONSOLE] §aビルド: #");
        await("[CONSOLE] §aコミット: ");
    }

    @Test
    void limitsTakeNumbersOnly() {
        run("jr count 30");
        await("[CONSOLE] §a> 全体の参加上限を30に設定しました。");
        run("jr limit 5");
        await("[CONSOLE] §a> スポンサーの参加上限を5人に設定しました。");
        run("jr listenersLimit 7");
        await("[CONSOLE] §a> リスナーの参加上限を7人に設定しました。");
        // Each command sets its own field: count sets maximumPlayers, limit sets sponsorsLimit and
        // listenersLimit sets normalPlayersLimit.
        assertEquals(List.of(30, 5, 7), List.of(JoinCheckerManager.maximumPlayers, JoinCheckerManager.sponsorsLimit, JoinCheckerManager.normalPlayersLimit));
        // A non-numeric argument is refused by each of the three commands, and the assertion after
        // the loop shows that no limit changed.
        for (String cmd : new String[]{"count", "limit", "listenersLimit"}) {
            run("jr " + cmd + " x");
            await("[CONSOLE] §c> 数字を指定してください。");
        }
        assertEquals(List.of(30, 5, 7), List.of(JoinCheckerManager.maximumPlayers, JoinCheckerManager.sponsorsLimit, JoinCheckerManager.normalPlayersLimit));
    }

    @Test
    void toggles() {
        run("jr listener");
        await("[CONSOLE] §e> リスナーを§c拒否§eしました。");
        assertFalse(JoinCheckerManager.allowNoob);
        run("jr listener");
        await("リスナーを§a許可");
        // Allowing YouTube sponsors also switches listeners off, as the assertion after it shows.
        run("jr youtube");
        await("[CONSOLE] §e> YouTubeスポンサーを§a許可§eしました。");
        assertTrue(JoinCheckerManager.allowYT && !JoinCheckerManager.allowNoob);
        // Listeners are put back on by hand so the next assertion can show that discord switches
        // them off too.
        JoinCheckerManager.allowNoob = true;
        run("jr discord");
        await("[CONSOLE] §e> Discordユーザーを§a許可§eしました。");
        assertTrue(JoinCheckerManager.allowDiscord && !JoinCheckerManager.allowNoob);
        JoinCheckerManager.allowNoob = true;
        run("jr sub");
        await("[CONSOLE] §e> チャンネル登録者を§a許可§eしました。");
        // /jr sub also prints an English console line besides the reply.
        await("[CONSOLE] §aAllowed§7 YouTube Channel Subscribers.");
        assertTrue(JoinCheckerManager.allowSubs && !JoinCheckerManager.allowNoob);
        // Turning subscribers off again leaves listeners off; they are not switched back on.
        run("jr sub");
        await("チャンネル登録者を§c拒否");
        assertFalse(JoinCheckerManager.allowSubs || JoinCheckerManager.allowNoob);
        run("jr whitelist");
        await("[CONSOLE] §e> ホワイトリストを§aオン§eにしました。");
        // r flips oneMoreGame (back-to-back games) and c flips allowRejoin.
        run("jr r");
        await("[CONSOLE] §e> 連戦を§cオフ(拒否)§eにしました。");
        run("jr c");
        await("[CONSOLE] §e> 再参加を§aオン§eにしました。");
        run("jr debug");
        await("[CONSOLE] §e> デバッグログを§aオン§eにしました。");
        assertTrue(JoinCheckerManager.whitelist && !JoinCheckerManager.oneMoreGame && JoinCheckerManager.allowRejoin && JoinCheckerManager.debug);
    }

    @Test
    void openCloseAndClose2() {
        UUID through = UUID.randomUUID();
        UUID old = UUID.randomUUID();
        try {
            run("jr open");
            // Alice is an online op, so the open notice reaches her as well as the console.
            await("[Alice] §e> サーバーを§a解放§eしました。");
            await("[CONSOLE] §7> Opened the server.");
            assertTrue(JoinCheckerManager.isServerOpen);
            JoinCheckerManager.throughList.add(through, "Through");
            run("join Through " + through);
            run("join Kicked " + UUID.randomUUID());
            // joined is replaced by a single UUID, so the check after close can show that it moved
            // to previouslyJoined.
            JoinCheckerManager.joined = new CollectionList<>(old);
            // Close kicks only the ordinary player; the through-listed player and the op Alice
            // stay, and joined and joinedThisGame are emptied.
            run("jr close");
            await("Kicked kicked: §cサーバーが閉鎖されました。");
            await("[Alice] §e> サーバーを§c閉鎖§eしました。");
            assertFalse(printed("Through kicked") || printed("Alice kicked"));
            assertFalse(JoinCheckerManager.isServerOpen);
            assertEquals(List.of(old), JoinCheckerManager.previouslyJoined);
            assertTrue(JoinCheckerManager.joined.isEmpty() && JoinChecker.joinedThisGame.isEmpty());
            // Reopened directly so close2 can be checked on its own.
            JoinCheckerManager.isServerOpen = true;
            run("jr close2");
            await("[CONSOLE] §7> Closed the server.");
            assertFalse(printed("kicked") || JoinCheckerManager.isServerOpen);
            // close2 kicks no one and records the players still online, here Through and Alice, in
            // joinedThisGame.
            assertTrue(JoinChecker.joinedThisGame.containsAll(List.of(through, UUID.fromString(ALICE))));
        } finally {
            run("quit Through");
            JoinCheckerManager.throughList.remove(through);
            // Clears the moved entry and saves, so a later reload does not read it back.
            JoinCheckerManager.previouslyJoined = new CollectionList<>();
            JoinChecker.getManager().saveConfig();
        }
    }

    @Test
    void resetClearsJoinedLists() throws Exception {
        UUID id = UUID.randomUUID();
        JoinCheckerManager.joined = new CollectionList<>(id);
        JoinCheckerManager.previouslyJoined = new CollectionList<>(id);
        // Saved first so config.yml holds the entry; the reset must then also write an empty
        // joined list.
        JoinChecker.getManager().saveConfig();
        run("jr reset");
        await("[CONSOLE] §a> 連戦リストをリセットしました。");
        assertTrue(JoinCheckerManager.joined.isEmpty() && JoinCheckerManager.previouslyJoined.isEmpty());
        assertEquals(List.of(), config().get("joined"));
    }

    @SuppressWarnings("unchecked")
    @Test
    void logTogglesBanLogsForPlayers() throws Exception {
        UUID alice = UUID.fromString(ALICE);
        Boolean before = JoinCheckerManager.showBanLogs.get(alice);
        try {
            run("jr log");
            // The console has no ban-log setting of its own, so /jr log needs a player.
            await("[CONSOLE] §cThis command can only be used by players.");
            // With no entry Alice counts as showing ban logs, so the first toggle hides them and
            // writes false.
            JoinCheckerManager.showBanLogs.remove(alice);
            run("as Alice /jr log");
            await("[Alice] §e> BAN情報を§c非表示に§eしました。");
            assertEquals(false, ((Map<String, Object>) config().get("showBanLogs")).get(ALICE));
            // banlog is a second name for the same toggle, which flips the value back to true.
            run("as Alice /jr banlog");
            await("[Alice] §e> BAN情報を§a表示するように§eしました。");
            assertEquals(true, ((Map<String, Object>) config().get("showBanLogs")).get(ALICE));
        } finally {
            // Puts back the earlier value, or removes the entry when there was none, then saves.
            if (before == null) JoinCheckerManager.showBanLogs.remove(alice);
            else JoinCheckerManager.showBanLogs.put(alice, before);
            JoinChecker.getManager().saveConfig();
        }
    }

    @Test
    void hideLogTogglesAndTellsStaff() throws Exception {
        UUID carol = UUID.fromString(CAROL);
        try {
            run("jr hidelog Carol");
            // Staff, here the online Alice, are told who hid whose failed-login logs.
            await("[Alice] §a[JoinChecker] §6CONSOLEが§cCarol§aに対してのログイン失敗ログを");
            await("[Alice] §a非表示にしました。");
            assertTrue(JoinCheckerManager.hideLogs.contains(carol));
            assertTrue(((List<?>) config().get("hideLogs")).contains(CAROL));
            // A second hidelog for the same player reverses the first, in memory and in
            // config.yml.
            run("jr hidelog Carol");
            await("[Alice] §a表示するようにしました。");
            assertFalse(JoinCheckerManager.hideLogs.contains(carol) || ((List<?>) config().get("hideLogs")).contains(CAROL));
            run("jr hidelog Nemo");
            await("[CONSOLE] §c> プレイヤーが見つかりませんでした。");
        } finally {
            JoinCheckerManager.hideLogs.remove(carol);
        }
    }

    @Test
    void moderatorsPassTheGate() throws Exception {
        try {
            run("jr mod list");
            // Mod list needs a player sender; the console is refused.
            await("[CONSOLE] §cThis command can only be used by players.");
            run("as Alice /jr mod add Carol");
            await("[Alice] §aモデレーターに§dCarol§aを追加しました。");
            // Adding a moderator inserts a row keyed by UUID into the moderators table.
            assertEquals("Carol", query("SELECT name FROM moderators WHERE uuid = ?", CAROL));
            run("as Alice /jr mod list");
            await("[Alice] §aモデレーター: Carol");
            // Opened so Carol can get past the login gate and try the commands herself.
            JoinCheckerManager.isServerOpen = true;
            run("join Carol " + CAROL);
            // As a moderator Carol may list bans, but the next command shows that managing
            // moderators stays out of her reach.
            run("as Carol /jr banlist");
            await("[Carol] §6> ========== BAN一覧 (1ページ目) ========== <");
            run("as Carol /jr mod list");
            await("[Carol] §cYou don't have permission to do this.");
            run("as Alice /jr mod remove Carol");
            await("[Alice] §aモデレーターから§dCarol§aを削除しました。");
            // Removal deletes the row, after which Carol is refused even the ban list.
            assertEquals("0", query("SELECT COUNT(*) FROM moderators WHERE uuid = ?", CAROL));
            run("as Carol /jr banlist");
            await("[Carol] §c権限がありません。");
        } finally {
            run("quit Carol");
            sql("DELETE FROM moderators WHERE uuid = ?", CAROL);
        }
    }

    @Test
    void chusenAnnouncesCountdown() {
        try {
            run("jr chusen 1");
            await("[CONSOLE] §cThis command can only be used by players.");
            // Two winners, three seconds.
            run("as Alice /jr chusen 2 3");
            await("[Alice] §c2§6人で抽選を開始しました。");
            await("[Alice] §e抽選終了まで残り§c3§e秒");
            run("tick 50");
            // A new draw replaces the running one, whose end task would end it at tick 60.
            run("as Alice /jr chusen 2 5");
            await("[Alice] §e抽選終了まで残り§c5§e秒");
            // At tick 70 the replaced draw's end time of tick 60 has passed, yet the draw is still
            // on, so its end task no longer applies.
            run("tick 20");
            assertTrue(ChusenCommand.on);
            // The new draw started at tick 50 and lasts five seconds, so it ends at tick 150; this
            // tick reaches 170.
            run("tick 100");
            await("[Alice] §e抽選終了まで残り§c0§e秒");
            await("[Alice] §6抽選を終了しました。");
            assertFalse(ChusenCommand.on);
        } finally {
            // Clears the entries this draw recorded so the login tests start without them.
            ChusenCommand.entries.clear();
            ChusenCommand.previousEntries.clear();
        }
    }

    @Test
    void clearCacheEmptiesRankCache() {
        for (String cmd : new String[]{"jr clearcache", "jr deletecache"}) {
            // The entry is given an expiry of Long.MAX_VALUE, so only the command can empty the
            // cache; each of the two command names is checked with a fresh entry.
            SqlUtils.cachedRank.add(UUID.randomUUID(), new DataCache<>(SponsorRank.VIP, Long.MAX_VALUE));
            run(cmd);
            await("[CONSOLE] §a> ランクのキャッシュを削除しました。");
            assertTrue(SqlUtils.cachedRank.isEmpty());
        }
    }

    @Test
    void removeSubDeletesTokens() throws Exception {
        String other = UUID.randomUUID().toString();
        try {
            // Two tokens for Carol, one for Alice and one for a UUID no command names.
            sql("INSERT INTO user_token (token, uuid) VALUES (?, ?), (?, ?), (?, ?), (?, ?)", "c1", CAROL, "c2", CAROL, "a1", ALICE, "o1", other);
            run("jr removesub Carol");
            await("[CONSOLE] §aプレイヤーをSubCheckerから削除しました。");
            run("jr removesub Alice");
            await("[CONSOLE] §aプレイヤーをSubCheckerから削除しました。");
            // Only the unrelated token is left, so removesub deletes every token of the named
            // player and leaves others alone.
            assertEquals("o1", query("SELECT GROUP_CONCAT(token) FROM user_token WHERE token IN (?, ?, ?, ?)", "c1", "c2", "a1", "o1"));
            run("jr removesub Nemo");
            await("[CONSOLE] §cプレイヤーが見つかりません。");
        } finally {
            sql("DELETE FROM user_token WHERE token IN (?, ?, ?, ?)", "c1", "c2", "a1", "o1");
        }
    }
}
