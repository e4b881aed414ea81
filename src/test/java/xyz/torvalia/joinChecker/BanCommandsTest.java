/*
 * Drives the ban commands end to end on a shared test server. Each test issues console or player
 * commands through run, expects chat, kick and console lines through await and printed, checks the
 * bans table with SQL, and expects webhook text through awaitWebhook. The ban helper inserts
 * existing bans directly, and the table is emptied before and after each test, so row counts start
 * at zero.
 */
package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.ALICE;
import static xyz.torvalia.joinChecker.TestServer.BOB;
import static xyz.torvalia.joinChecker.TestServer.CAROL;
import static xyz.torvalia.joinChecker.TestServer.DAVE;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.awaitWebhook;
import static xyz.torvalia.joinChecker.TestServer.printed;
import static xyz.torvalia.joinChecker.TestServer.query;
import static xyz.torvalia.joinChecker.TestServer.run;
import static xyz.torvalia.joinChecker.TestServer.sql;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The ban commands: ban, unban, reban, baninfo, banlist, deleteban + confirm, updatereason, kick,
 * bantoken.
 */
class BanCommandsTest {
    /**
     * Listings end with this line, so waiting for it means the whole listing is out before printed
     * is checked.
     */
    private static final String FOOTER = "§6> ====================================== <";

    @BeforeEach
    @AfterEach
    void clean() throws SQLException {
        TestServer.get();
        sql("DELETE FROM bans");
    }

    /**
     * Inserts a ban by Alice (lifted by unbanner when not null) and gives back its id.
     */
    private static String ban(String uuid, String reason, long expiresAt, String unbanner) throws SQLException {
        // timestamp is 0, so a positive expiresAt such as 1000 lies in the past and the ban counts
        // as expired, while -1 marks a permanent ban. unbanned is 1 exactly when an unbanner is
        // given.
        sql("INSERT INTO bans (uuid, executor, reason, timestamp, expiresAt, unbanner, unbanned) VALUES (?, ?, ?, 0, ?, ?, ?)",
                uuid, ALICE, reason, expiresAt, unbanner, unbanner == null ? 0 : 1);
        // MAX(id) is the row just inserted, since the helpers run one after another.
        return query("SELECT MAX(id) FROM bans");
    }

    /**
     * -1 for a permanent ban, else its length in seconds; null when no ban has the reason.
     */
    private static String length(String reason) throws SQLException {
        // Times are stored in milliseconds. A 3-day ban gives 259200000 / 1000 = 259200.
        return query("SELECT IF(expiresAt = -1, -1, ROUND((expiresAt - timestamp) / 1000)) FROM bans WHERE reason = ?", reason);
    }

    private static void awaitPending() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, for the console's pending
        // confirmation.
        for (int i = 0; i < 100 && !JoinCheckerManager.pendingAction.containsKey(JoinCheckerManager.CONSOLE_UUID); i++) Thread.sleep(50);
        assertTrue(JoinCheckerManager.pendingAction.containsKey(JoinCheckerManager.CONSOLE_UUID));
    }

    @Test
    void banStoresKicksTellsStaffAndPostsWebhook() throws Exception {
        // Bob goes onto throughList before joining, and the finally block takes him off and quits
        // him, so later tests start without him.
        JoinCheckerManager.throughList.add(UUID.fromString(BOB), "Bob");
        try {
            run("join Bob " + BOB);
            await("Bob joined");
            run("as Alice /jr ban Bob 2h grief 32");
            String kick = await("Bob kicked: ");
            String id = query("SELECT id FROM bans WHERE uuid = ? AND executor = ? AND reason = ? AND unbanned = 0", BOB, ALICE, "grief 32");
            // A 2h ban shows 1h59m because some time has already passed when the remaining time is
            // formatted, and the minutes are truncated.
            assertEquals("Bob kicked: §cあなたはサーバーから一時的にBANされています。\n§7理由: §fgrief 32\n\n§7BAN解除まであと§f1h59m\n\n§7ID: §f" + id, kick);
            await("[Alice] §a[JoinChecker] §6Aliceが§cBob§aをBANしました。");
            await("[Alice] §a[JoinChecker] §6理由: §egrief 32");
            await("[Alice] §a[JoinChecker] §6期間: §e1h59m");
            // Webhook text is matched in its JSON-escaped form, hence the literal backslash-n
            // between fields.
            awaitWebhook("ID: `" + id + "`\\n理由: `grief 32`\\n期間: `1h59m`");
        } finally {
            JoinCheckerManager.throughList.remove(UUID.fromString(BOB));
            run("quit Bob");
        }
    }

    @Test
    void unbanMarksTheBanLiftedBySender() throws Exception {
        String id = ban(CAROL, "r33", -1, null);
        run("as Alice /jr unban " + id);
        await("[Alice] §a[JoinChecker] Aliceが§cCarol§a (ID=" + id + ")のBANを解除しました。");
        assertEquals("1", query("SELECT COUNT(*) FROM bans WHERE id = ? AND unbanned = 1 AND unbanner = ?", id, ALICE));
        awaitWebhook("ID: `" + id + "`\\nBANされている理由: `r33`");
    }

    @Test
    void rebanUndoesTheUnban() throws Exception {
        String id = ban(CAROL, "r34", -1, ALICE);
        // The command runs from the console, so CONSOLE is named as the actor. unbanner must go
        // back to NULL, not just unbanned to 0.
        run("jr reban " + id);
        await("[Alice] §a[JoinChecker] CONSOLEが§c" + id + "§aのBAN解除を元に戻しました。");
        assertEquals("1", query("SELECT COUNT(*) FROM bans WHERE id = ? AND unbanned = 0 AND unbanner IS NULL", id));
        awaitWebhook("ID: `" + id + "`\\nBAN理由: `r34`");
    }

    @Test
    void banInfoShowsOneBanByIdOrAPlayersBansWithTags() throws Exception {
        String id = ban(CAROL, "r35", -1, ALICE);
        String old = ban(CAROL, "old35", 1000, null);
        run("jr baninfo " + id);
        // The footer's "=" count is 32 plus the id's digit count, for example 34 for id 12.
        await("[CONSOLE] §6> " + "=".repeat(32 + id.length()) + " <");
        for (String line : new String[]{"§6> ========== Ban ID §c" + id + "§6の情報 ========== <", "§e - プレイヤー名: §6Carol", "§e - 理由: §cr35",
                "§e - BANを実行した人: §6Alice", "§e - BANが解除される時刻: §c無期限", "§e - すでに期限切れ/解除されている: §aはい",
                "§e - 手動で解除されたBAN: §aはい", "§e - BANを解除したプレイヤー: §6Alice"}) {
            assertTrue(printed("[CONSOLE] " + line), line);
        }
        run("jr baninfo Carol");
        // The per-player view ends in a fixed 30-character footer. The lifted permanent ban gets
        // two tags, and the old one, with expiresAt 1000, gets only the expired tag.
        await("[CONSOLE] §6> " + "=".repeat(30) + " <");
        assertTrue(printed("[CONSOLE] §6> ========== §cCarol§6の情報 ========== <"));
        assertTrue(printed("[CONSOLE] §e - ID: §c" + id + "§e, 理由: §cr35§e [無期限, 手動でBAN解除済み]"));
        assertTrue(printed("[CONSOLE] §e - ID: §c" + old + "§e, 理由: §cold35§e [期限切れ]"));
    }

    @Test
    void banListShowsTenBansAPage() throws Exception {
        // p1 to p10 fill page one, and p11 and p12 make up page two.
        for (int i = 1; i <= 10; i++) ban(DAVE, "p" + i, -1, null);
        ban(DAVE, "p11", System.currentTimeMillis() + 3630000, null);
        String last = ban(DAVE, "p12", 1000, ALICE);
        run("jr banlist 2");
        await(FOOTER);
        assertTrue(printed("[CONSOLE] §6> ========== BAN一覧 (2ページ目) ========== <"));
        // 3630000 ms is 1h0m30s ahead, shown as 1h0m because the seconds are dropped. The trailing
        // §e keeps "§cp1§e" from matching p10 to p12.
        assertTrue(printed("§cp11§e [あと1h0m]"));
        assertTrue(printed("[CONSOLE] §e - ID: §c" + last + "§e, 理由: §cp12§e [期限切れ, 手動でBAN解除済み]"));
        assertFalse(printed("§cp10§e"));
        run("jr banlist");
        await(FOOTER);
        assertTrue(printed("(1ページ目)"));
        assertTrue(printed("§cp1§e [無期限]"));
        assertTrue(printed("§cp10§e [無期限]"));
        assertFalse(printed("§cp11§e"));
    }

    @Test
    void deleteBanDeletesTheRowOnConfirm() throws Exception {
        String id = ban(DAVE, "r37", -1, null);
        // "delban" is used here and "deleteban" later, so both spellings must reach the delete
        // subcommand.
        run("jr delban " + id);
        await("[CONSOLE] §6> 本当に§cDave§6のBANを削除しますか？");
        await("[CONSOLE] §6> BAN理由: §cr37");
        await("[CONSOLE] §6> 実行するには15秒以内に§e/jr confirm§6を実行してください。");
        // Makes sure the pending action is registered before confirm runs.
        awaitPending();
        run("jr confirm");
        await("[Alice] §a[JoinChecker] CONSOLEが§cDave§a (ID=" + id + ")のBAN情報を削除しました。");
        await("[Alice] §a[JoinChecker] §bBAN理由: §6r37");
        assertEquals("0", query("SELECT COUNT(*) FROM bans WHERE id = ?", id));
        // The expiry field reads N/A for a permanent ban.
        awaitWebhook("ID: `" + id + "`\\nBAN理由: `r37`\\n期限切れまで: `N/A`");
    }

    @Test
    void updateReasonReplacesTheReason() throws Exception {
        String id = ban(CAROL, "old38", -1, null);
        // After the id, the remaining words form the new reason.
        run("as Alice /jr setreason " + id + " new reason 38");
        await("[Alice] §a[JoinChecker] Aliceが§cCarol§a (ID=" + id + ")のBANを理由を変更しました。");
        await("[Alice] §a[JoinChecker] §b古い理由: §6old38");
        await("[Alice] §a[JoinChecker] §b新しい理由: §6new reason 38");
        assertEquals("new reason 38", query("SELECT reason FROM bans WHERE id = ?", id));
        awaitWebhook("ID: `" + id + "`\\n古い理由: `old38`\\n新しい理由: `new reason 38`");
    }

    @Test
    void kickKicksWithTheReasonOrTheDefault() throws Exception {
        JoinCheckerManager.throughList.add(UUID.fromString(CAROL), "Carol");
        try {
            run("join Carol " + CAROL);
            // Without a reason, the default message appears both in the kick and in the staff
            // notice.
            run("jr kick Carol");
            await("Carol kicked: You have been kicked by moderator / admin.");
            await("[Alice] §a[JoinChecker] §6CONSOLEが§cCarol§aをキックしました。");
            await("[Alice] §a[JoinChecker] §6理由: §eYou have been kicked by moderator / admin.");
            awaitWebhook("`CONSOLE`が`Carol`をキックしました。");
            // Carol joins again because the first kick removed her.
            run("join Carol " + CAROL);
            run("as Alice /jr kick Carol afk 39");
            await("Carol kicked: afk 39");
            awaitWebhook("理由: `afk 39`");
        } finally {
            JoinCheckerManager.throughList.remove(UUID.fromString(CAROL));
            run("quit Carol");
        }
    }

    @Test
    void kickReportsARefusedWebhookPost() throws Exception {
        String webhook = JoinCheckerManager.webhookUrl;
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Captures stderr with autoflush to find the IOException printed when the webhook post
        // fails. The finally block restores stderr and the URL.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        JoinCheckerManager.webhookUrl = webhook.replace("/webhook", "/nowhere");
        try {
            run("jr kick Alice");
            await("Alice kicked: ");
            TestServer.awaitIn(err, "java.io.IOException: The webhook answered HTTP 404");
        } finally {
            System.setErr(stderr);
            JoinCheckerManager.webhookUrl = webhook;
            // Alice was kicked, so she joins again for the tests that follow.
            run("join Alice " + ALICE);
        }
    }

    @Test
    void banTokenBansTheAccountThroughTheConsole() throws Exception {
        // The token is expected to resolve to Dave. The stored ban is permanent and has a NULL
        // executor, the console's form.
        run("as Alice /jr bantoken dMCL7x2QnB9kVt4h");
        await("[Alice] §7Alt Tokenを読み込み中...");
        await("[Alice] §a[JoinChecker] §6CONSOLEが§cDave§aをBANしました。");
        assertEquals("1", query("SELECT COUNT(*) FROM bans WHERE uuid = ? AND executor IS NULL AND reason = ? AND expiresAt = -1", DAVE, "Compromised Account (MCLeaks)"));
        awaitWebhook("理由: `Compromised Account (MCLeaks)`");
    }

    @Test
    void banParsesTheDurationInBothForms() throws Exception {
        // The reason "spam" is followed by a count and a unit, so the ban lasts 3 × 86400 = 259200
        // seconds.
        run("jr ban Carol spam 3 d");
        await("期間: ");
        assertEquals("259200", length("spam"), "reason <n> <unit> should give a 3-day ban with reason spam");
    }

    @Test
    void banWithoutValidDurationIsPermanentAndNeedsAKnownName() throws Exception {
        // "3 w" leading the reason is not read as a duration, so the whole text becomes the reason
        // and the ban is permanent.
        run("jr ban Carol 3 w spam");
        await("期間: §e無期限");
        assertEquals("-1", length("3 w spam"));
        run("jr ban Carol cheating");
        await("期間: §e無期限");
        assertEquals("-1", length("cheating"));
        run("jr ban Nobody cheating");
        await("[CONSOLE] §c> プレイヤーが見つかりませんでした。");
        // The unknown name stored nothing, leaving the two bans above.
        assertEquals("2", query("SELECT COUNT(*) FROM bans"));
    }

    @Test
    void confirmWithNothingPendingAndAfterExpiry() throws Exception {
        String id = ban(DAVE, "r37b", -1, null);
        run("jr deleteban " + id);
        awaitPending();
        // 300 ticks, 15 seconds at 20 ticks per second, let the confirmation expire before
        // confirm.
        run("tick 300");
        await("[CONSOLE] §e確認が期限切れになりました。");
        run("jr confirm");
        await("[CONSOLE] §a> 保留中の操作はありません。");
        assertEquals("1", query("SELECT COUNT(*) FROM bans WHERE id = ?", id));
    }

    @Test
    void banTokenSkipsBannedAccountsAndReportsRefusedTokens() throws Exception {
        // An expired and lifted ban still makes bantoken skip Dave.
        ban(DAVE, "r40", 1000, ALICE);
        run("jr bantoken dMCL7x2QnB9kVt4h");
        await("[CONSOLE] §6「Dave」はすでにBANされているためBANされませんでした。");
        run("jr bantoken nope");
        await("[CONSOLE] §cAlt情報の取得中にエラーが発生しました。");
        // The refused token adds no row either.
        assertEquals("1", query("SELECT COUNT(*) FROM bans"));
    }
}
