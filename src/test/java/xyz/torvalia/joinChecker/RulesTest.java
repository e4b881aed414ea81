package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.query;
import static xyz.torvalia.joinChecker.TestServer.run;
import static xyz.torvalia.joinChecker.TestServer.sql;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import util.CollectionList;

import xyz.torvalia.joinChecker.libs.sql.TableData;
import xyz.torvalia.joinChecker.libs.sql.options.InsertOptions;
import xyz.torvalia.joinChecker.libs.sql.options.UpsertOptions;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;

/**
 * The rules under jobs 7, 20 and 32-40: ban expiry, the kick message, durations as text, the last
 * ban's choice, /jr tab filtering and the SQL layer's upsert.
 */
class RulesTest {
    private static BanInfo ban(long expiresAt, boolean unbanned) {
        return new BanInfo(7, UUID.randomUUID(), null, "cheat", 0, expiresAt, null, unbanned);
    }

    private static void insert(UUID uuid, String reason, long expiresAt, boolean unbanned) throws Exception {
        sql("INSERT INTO bans (uuid, reason, timestamp, expiresAt, unbanned) VALUES (?, ?, 0, ?, ?)", uuid.toString(), reason, expiresAt, unbanned);
    }

    @Test
    void banExpiresOncePositiveExpiresAtIsReached() {
        long now = System.currentTimeMillis();
        assertTrue(ban(now, false).isExpired());
        assertFalse(ban(now + 60000, false).isExpired());
        assertFalse(ban(0, false).isExpired());
        assertFalse(ban(-1, false).isExpired());
        assertTrue(ban(now, false).isUnbanned());
        assertTrue(ban(-1, true).isUnbanned());
        assertFalse(ban(-1, false).isUnbanned());
    }

    @Test
    void kickMessageIsPermanentOrTemporaryAndNullOnceExpired() {
        assertEquals("§cあなたはサーバーから永久的にBANされています。\n§7理由: §fcheat\n\n§7ID: §f7", Utils.buildKickMessage(ban(-1, false)));
        assertEquals("§cあなたはサーバーから一時的にBANされています。\n§7理由: §fcheat\n\n§7BAN解除まであと§f1d1h1m\n\n§7ID: §f9",
                Utils.buildKickMessage(ban(System.currentTimeMillis() + 90090000, false), 9));
        assertNull(Utils.buildKickMessage(ban(System.currentTimeMillis() - 1, false)));
    }

    @Test
    void timestampToDayDropsSecondsAndLeadingZeroUnits() {
        assertEquals("0", Utils.timestampToDay(-1));
        assertEquals("1d1h1m", Utils.timestampToDay(90061000));
        assertEquals("2m", Utils.timestampToDay(125000));
        assertEquals("1d0h1m", Utils.timestampToDay(86460000));
    }

    @Test
    void lastBanIsTheActivePermanentOneElseTheLatestExpiry() throws Exception {
        TestServer.get();
        UUID uuid = UUID.randomUUID();
        try {
            assertNull(SqlUtils.getLastBan(uuid).complete());
            insert(uuid, "late", 900, false);
            insert(uuid, "early", 500, false);
            insert(uuid, "lifted", -1, true);
            assertEquals("late", SqlUtils.getLastBan(uuid).complete().reason);
            insert(uuid, "permanent", -1, false);
            assertEquals("permanent", SqlUtils.getLastBan(uuid).complete().reason);
        } finally {
            sql("DELETE FROM bans WHERE uuid = ?", uuid.toString());
        }
    }

    @Test
    void tabCompletionFiltersByPrefixForOpsOnly() {
        run("tab Alice co");
        assertEquals("[tab] count, confirm", await("[tab]"));
        run("tab Alice CO");
        assertEquals("[tab] count, confirm", await("[tab]"));
        run("tab Alice jr:ver");
        assertEquals("[tab] version", await("[tab]"));
        run("deop Alice");
        try {
            run("tab Alice co");
            assertEquals("[tab] ", await("[tab]"));
        } finally {
            run("op Alice");
        }
    }

    @Test
    void upsertUpdatesTheMatchingRowOrInserts() throws Exception {
        TestServer.get();
        String uuid = UUID.randomUUID().toString();
        try {
            JoinCheckerManager.bans.insert(new InsertOptions.Builder().addValue("uuid", uuid).addValue("reason", "other")
                    .addValue("timestamp", 0).addValue("expiresAt", -1).build()).complete();
            CollectionList<TableData> rows = JoinCheckerManager.bans.upsert(new UpsertOptions.Builder().addWhere("uuid", uuid)
                    .addWhere("reason", "a").addValue("timestamp", 1).addValue("expiresAt", -1).build()).complete();
            assertEquals(1, rows.size());
            Integer id = rows.first().getInteger("id");
            assertEquals(id + "", query("SELECT id FROM bans WHERE uuid = ? AND reason = ? AND timestamp = 1", uuid, "a"));
            rows = JoinCheckerManager.bans.upsert(new UpsertOptions.Builder().addWhere("uuid", uuid).addWhere("reason", "a")
                    .addValue("expiresAt", 5).build()).complete();
            assertEquals(1, rows.size());
            assertEquals(id, rows.first().getInteger("id"));
            assertEquals(5, rows.first().getLong("expiresAt"));
            assertEquals("2", query("SELECT COUNT(*) FROM bans WHERE uuid = ?", uuid));
            assertEquals("-1", query("SELECT expiresAt FROM bans WHERE uuid = ? AND reason = ?", uuid, "other"));
        } finally {
            sql("DELETE FROM bans WHERE uuid = ?", uuid);
        }
    }
}
