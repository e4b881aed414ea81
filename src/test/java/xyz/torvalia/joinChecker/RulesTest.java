/*
 * These tests cover the rules behind bans: when a BanInfo counts as expired or lifted, the kick
 * message for an expired ban, how timestampToDay writes a span in milliseconds, and which row
 * SqlUtils.getLastBan picks from the real bans table.
 */
package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.torvalia.joinChecker.TestServer.sql;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;

/**
 * The rules under the login gate's ban check and the ban commands: ban expiry, the kick message,
 * durations as text and the last ban's choice.
 */
class RulesTest {
    private static BanInfo ban(long expiresAt, boolean unbanned) {
        // Only expiresAt and the unbanned flag vary; the id, reason and zero timestamp are fixed.
        return new BanInfo(7, UUID.randomUUID(), null, "cheat", 0, expiresAt, null, unbanned);
    }

    private static void insert(UUID uuid, String reason, long expiresAt, boolean unbanned) throws Exception {
        sql("INSERT INTO bans (uuid, reason, timestamp, expiresAt, unbanned) VALUES (?, ?, 0, ?, ?)", uuid.toString(), reason, expiresAt, unbanned);
    }

    @Test
    void banExpiresOncePositiveExpiresAtIsReached() {
        long now = System.currentTimeMillis();
        // An expiresAt at or before now counts as expired, but 0 and -1 never expire; isUnbanned
        // is true when expired or when the flag is set.
        assertTrue(ban(now, false).isExpired());
        assertFalse(ban(now + 60000, false).isExpired());
        assertFalse(ban(0, false).isExpired());
        assertFalse(ban(-1, false).isExpired());
        assertTrue(ban(now, false).isUnbanned());
        assertTrue(ban(-1, true).isUnbanned());
        assertFalse(ban(-1, false).isUnbanned());
    }

    @Test
    void kickMessageIsNullOnceExpired() {
        assertNull(Utils.buildKickMessage(ban(System.currentTimeMillis() - 1, false)));
    }

    @Test
    void timestampToDayDropsSecondsAndLeadingZeroUnits() {
        assertEquals("0", Utils.timestampToDay(-1));
        // 90061000 ms is 86400000 (1d) + 3600000 (1h) + 60000 (1m) + 1000, and the final second is
        // dropped.
        assertEquals("1d1h1m", Utils.timestampToDay(90061000));
        // 125000 ms is 2 min 5 s; empty leading day and hour units vanish, giving "2m".
        assertEquals("2m", Utils.timestampToDay(125000));
        // 86460000 ms is 1d plus 1m; a zero hour between non-zero units is still written.
        assertEquals("1d0h1m", Utils.timestampToDay(86460000));
    }

    @Test
    void lastBanIsTheActivePermanentOneElseTheLatestExpiry() throws Exception {
        TestServer.get();
        UUID uuid = UUID.randomUUID();
        try {
            assertNull(SqlUtils.getLastBan(uuid).complete());
            insert(uuid, "late", 900, false);
            // Rows are inserted out of order, so the later expiry, 900, must win on value rather
            // than insert order.
            insert(uuid, "early", 500, false);
            // A lifted ban is skipped even though its -1 would otherwise mean permanent.
            insert(uuid, "lifted", -1, true);
            assertEquals("late", SqlUtils.getLastBan(uuid).complete().reason);
            insert(uuid, "permanent", -1, false);
            assertEquals("permanent", SqlUtils.getLastBan(uuid).complete().reason);
        } finally {
            // The database is shared across tests, so rows are removed even when an assertion
            // fails.
            sql("DELETE FROM bans WHERE uuid = ?", uuid.toString());
        }
    }
}
