/*
 * Checks the login gate: which players are refused at pre-login, with which message, and in which
 * order its checks run. Tests set manager flags, through-list entries, draw state and rows in bans
 * or users, then call joins or refused, which send a join line and await "joined" or "refused:
 * message". fresh and joins record every UUID and joined name, and tearDown uses them to drop list
 * entries and rows and to quit the players, after resetting the flags the tests change. setUp
 * turns on ban logs for Alice, the online op, so the staff notices the tests await reach her.
 */
package xyz.torvalia.joinChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static xyz.torvalia.joinChecker.TestServer.ALICE;
import static xyz.torvalia.joinChecker.TestServer.await;
import static xyz.torvalia.joinChecker.TestServer.printed;
import static xyz.torvalia.joinChecker.TestServer.query;
import static xyz.torvalia.joinChecker.TestServer.run;
import static xyz.torvalia.joinChecker.TestServer.sql;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xyz.torvalia.joinChecker.commands.ChusenCommand;

/**
 * The login gate (AsyncPlayerPreLoginEvent) and the order of its checks.
 */
class LoginGateTest {
    /**
     * Full-server refusal marked [2], as distinct from the [1] refusal in
     * fullServerRefusesWhenSponsorSlotsAreFullToo.
     */
    private static final String FULL2 = "§c> [2] サーバーは満員です。";
    private static final String CLOSED = "§c> サーバーはまだ解放されていません。";
    private static final String EARLY = "§a[JoinChecker] §cデータベースの読み込みが完了していないため、現在はまだ参加できません。";
    /**
     * Names of players that joined, quit in tearDown.
     */
    private final List<String> names = new ArrayList<>();
    /**
     * UUIDs whose list entries and bans and users rows tearDown deletes.
     */
    private final List<UUID> ids = new ArrayList<>();
    private int maximumPlayers;
    /**
     * Alice's ban-log setting before the test; null means she had no entry, which tearDown
     * restores by removing hers.
     */
    private Boolean aliceLogs;

    @BeforeEach
    void setUp() {
        TestServer.get();
        maximumPlayers = JoinCheckerManager.maximumPlayers;
        aliceLogs = JoinCheckerManager.showBanLogs.get(UUID.fromString(ALICE));
        JoinCheckerManager.showBanLogs.put(UUID.fromString(ALICE), true);
    }

    @AfterEach
    void tearDown() throws Exception {
        // init goes back to true because beforeInitEveryLoginIsRefused sets it false.
        JoinCheckerManager.init = true;
        JoinCheckerManager.isServerOpen = false;
        JoinCheckerManager.oneMoreGame = true;
        JoinCheckerManager.maximumPlayers = maximumPlayers;
        JoinCheckerManager.allowSubs = JoinCheckerManager.allowYT = JoinCheckerManager.allowDiscord = false;
        JoinCheckerManager.allowNoob = true;
        JoinCheckerManager.whitelist = false;
        JoinCheckerManager.normalPlayersLimit = -1;
        JoinCheckerManager.sponsorsLimit = 100;
        if (aliceLogs == null) JoinCheckerManager.showBanLogs.remove(UUID.fromString(ALICE));
        else JoinCheckerManager.showBanLogs.put(UUID.fromString(ALICE), aliceLogs);
        ChusenCommand.on = false;
        ChusenCommand.entries.clear();
        ChusenCommand.previousEntries.clear();
        ChusenCommand.pendingEntries.clear();
        for (UUID id : ids) {
            JoinCheckerManager.throughList.remove(id);
            JoinCheckerManager.hideLogs.remove(id);
            JoinCheckerManager.previouslyJoined.remove(id);
            sql("DELETE FROM bans WHERE uuid = ?", id.toString());
            sql("DELETE FROM users WHERE minecraft_id = ?", id.toString().replace("-", ""));
        }
        for (String name : names) TestServer.get().line("quit " + name);
    }

    private UUID fresh() {
        UUID id = UUID.randomUUID();
        ids.add(id);
        return id;
    }

    /**
     * Only players that actually joined are recorded for quitting.
     */
    private void joins(String name, UUID id) {
        names.add(name);
        run("join " + name + " " + id);
        await(name + " joined");
    }

    private void refused(String name, UUID id, String message) {
        run("join " + name + " " + id);
        await(name + " refused: " + message);
    }

    /**
     * Inserts a ban for reason cheat; the tests use expiresAt -1 for a ban that never runs out, a
     * past time for an expired one, and unbanned 1 for a lifted one. Returns the highest id for
     * that UUID, which is the row just inserted.
     */
    private String ban(UUID id, long expiresAt, int unbanned) throws Exception {
        sql("INSERT INTO bans (uuid, reason, timestamp, expiresAt, unbanned) VALUES (?, ?, 0, ?, ?)", id.toString(), "cheat", expiresAt, unbanned);
        return query("SELECT MAX(id) FROM bans WHERE uuid = ?", id.toString());
    }

    /**
     * The refusal text expected for a ban with reason cheat and the given id.
     */
    private static String banMessage(String id) {
        return "§cあなたはサーバーから永久的にBANされています。\n§7理由: §fcheat\n\n§7ID: §f" + id;
    }

    /**
     * users rows are keyed by the UUID without dashes; qualified is 1 or 0.
     */
    private void users(UUID id, int qualified) throws Exception {
        sql("INSERT INTO users (minecraft_id, user_id, qualified) VALUES (?, ?, ?)", id.toString().replace("-", ""), "42", qualified);
    }

    @Test
    void beforeInitEveryLoginIsRefused() {
        // The UUID of PlayerOne, on the permanent through list, which is refused too while init is
        // false.
        UUID permanent = UUID.fromString("24a39443-20f5-44e4-9095-7d17e2412bfa");
        JoinCheckerManager.init = false;
        refused("LgEarly", fresh(), EARLY);
        refused("PlayerOne", permanent, EARLY);
    }

    @Test
    void withoutDatabaseEveryLoginIsRefused() throws Exception {
        Path config = Path.of("plugins/JoinChecker/config.yml");
        String saved = Files.readString(config);
        try {
            // Without a user, init takes the in-memory path, which has no driver here: no connection.
            Files.writeString(config, saved.replace("    user: joinchecker\n", ""));
            run("jr reload confirm");
            await("Reload complete.");
            refused("LgNoDb", fresh(), EARLY);
        } finally {
            Files.writeString(config, saved);
            run("jr reload confirm");
            await("Reload complete.");
        }
    }

    @Test
    void whitelistRefusesUnknownPlayers() {
        run("jr whitelist");
        // With the whitelist on, an unknown player gets the server's own whitelist message.
        refused("LgStranger", fresh(), "You are not whitelisted on this server!");
    }

    @Test
    void firstLoginIsRegisteredForTheWhitelist() throws Exception {
        UUID id = fresh();
        refused("LgFirst", id, CLOSED);
        String plain = id.toString().replace("-", "");
        // Even a refused first login is stored in players, keyed by the UUID without dashes.
        assertEquals(plain, query("SELECT uuid FROM players WHERE uuid = ?", plain));
        // That stored row lets the same player pass once the whitelist is on and the server open.
        JoinCheckerManager.whitelist = true;
        JoinCheckerManager.isServerOpen = true;
        joins("LgFirst", id);
    }

    @Test
    void fullServerRefusesWhenSponsorSlotsAreFullToo() {
        JoinCheckerManager.isServerOpen = true;
        UUID through = fresh();
        JoinCheckerManager.throughList.put(through, "LgThrough");
        joins("LgThrough", through);
        // One overall slot and no sponsor slots.
        run("jr count 1");
        run("jr limit 0");
        // Alice (an op) and LgThrough take no slot.
        joins("LgFits", fresh());
        // LgFits took the one slot and no sponsor slot is free, so the next player gets the [1]
        // refusal.
        refused("LgFull", fresh(), "§c> [1] サーバーは満員です。");
    }

    @Test
    void activeBanRefusesAndTellsStaff() throws Exception {
        UUID staff = fresh();
        JoinCheckerManager.throughList.put(staff, "LgStaff");
        joins("LgStaff", staff);
        // LgStaff is an op with ban logs off, unlike Alice, whose logs setUp turned on.
        run("op LgStaff");
        JoinCheckerManager.showBanLogs.put(staff, false);
        UUID id = fresh();
        String banId = ban(id, -1, 0);
        refused("LgBanned", id, banMessage(banId));
        await("[Alice] §a[JoinChecker] §6Ban ID: " + banId);
        await("[Alice] §a[JoinChecker] §6プレイヤーのUUID: " + id);
        await("[Alice] §a[JoinChecker] §6BANされている理由: §ccheat");
        // Staff whose ban logs are off are not told.
        assertFalse(printed("[LgStaff]"));
    }

    @Test
    void throughListAndOpsPassAClosedServer() {
        UUID through = fresh();
        JoinCheckerManager.throughList.put(through, "LgThrough");
        joins("LgThrough", through);
        UUID op = fresh();
        // A non-op is refused by the closed server; the same UUID passes after being made op.
        refused("LgOp", op, CLOSED);
        run("op LgOp");
        try {
            joins("LgOp", op);
        } finally {
            run("deop LgOp");
        }
    }

    @Test
    void closedOpenAndBackToBackGames() {
        refused("LgEarlyBird", fresh(), CLOSED);
        run("jr open");
        joins("LgOpened", fresh());
        UUID again = fresh();
        // The player counts as having played the last game, which blocks them once back-to-back
        // games are refused with /jr r.
        JoinCheckerManager.previouslyJoined.add(again);
        run("jr r");
        refused("LgAgain", again, "§c> 連戦が拒否されていて、前回のゲームで2分以上参加したためこのゲームは参加できません。");
    }

    @Test
    void drawEntrantsAreRefusedThenOneOfTwoWinsAndTheOtherLost() {
        // One winner, sixty seconds, which the later tick of 1200 reaches.
        run("as Alice /jr chusen 1 60");
        await("[Alice] §c1§6人で抽選を開始しました。");
        UUID a = fresh();
        UUID b = fresh();
        // During the draw each login is refused with the entry message, and the player is entered.
        refused("LgEntrant", a, "§e> 抽選に参加しました。");
        refused("LgEntrant2", b, "§e> 抽選に参加しました。");
        run("tick 1200");
        await("[Alice] §6抽選を終了しました。");
        // Of the two entrants exactly one is kept as winner; the test then takes whichever that
        // is.
        assertEquals(1, ChusenCommand.entries.size());
        boolean aWon = ChusenCommand.entries.contains(a);
        joins(aWon ? "LgEntrant" : "LgEntrant2", aWon ? a : b);
        refused(aWon ? "LgEntrant2" : "LgEntrant", aWon ? b : a, "§c> 残念ながら落選となりました。次の試合の抽選までお待ちください。");
    }

    @Test
    void lastDrawWinnersCannotEnterTheNext() {
        UUID winner = fresh();
        // A UUID left in entries before a new draw starts counts as a last-draw winner and is
        // refused from the new draw.
        ChusenCommand.entries.add(winner);
        run("as Alice /jr chusen 1 60");
        refused("LgWinner", winner, "§c> 前回の抽選に参加したためこの抽選では参加できません。");
        run("tick 1200");
        await("[Alice] §6抽選を終了しました。");
    }

    @Test
    void youTubeSponsorsPassWhileSponsorSlotsRemain() throws Exception {
        JoinCheckerManager.isServerOpen = true;
        run("jr youtube");
        UUID sponsor = fresh();
        // A qualified users row lets a player pass while YouTube sponsors are allowed.
        users(sponsor, 1);
        joins("LgSponsor", sponsor);
        UUID unqualified = fresh();
        users(unqualified, 0);
        String members = "§c> 現在、そらまめチャンネルのメンバーのみの参加が可能になっています。";
        refused("LgUnqualified", unqualified, members);
        // An unqualified player is refused and staff are told.
        await("(UUID: " + unqualified + ") がSponsorChecker未登録で参加しようとしました。");
        // LgSponsor already holds the one sponsor slot, so a qualified sponsor arriving later is
        // refused with the same message.
        run("jr limit 1");
        UUID late = fresh();
        users(late, 1);
        refused("LgLateSponsor", late, members);
    }

    @Test
    void discordUsersPass() throws Exception {
        JoinCheckerManager.isServerOpen = true;
        run("jr discord");
        UUID linked = fresh();
        // With Discord users allowed, any users row passes, even one with qualified 0.
        users(linked, 0);
        joins("LgLinked", linked);
        // Allowing Discord users switched listeners off, so a player with no row gets the
        // full-server refusal.
        refused("LgUnlinked", fresh(), FULL2);
    }

    @Test
    void subscribersPassOthersAreRefusedAndStaffTold() {
        JoinCheckerManager.isServerOpen = true;
        run("jr sub");
        run("join Bob " + TestServer.BOB);
        // Bob fails the subscriber check; he is refused and staff get his UUID and the reason.
        await("Bob refused: §c> チャンネル登録されていません。 \n§bhttps://join.example§cから参加申請をしてください！");
        await("[Alice] §a[JoinChecker] §6Bob (UUID: " + TestServer.BOB + ") がSubChecker未登録で参加しようとしました。");
        await("[Alice] §a[JoinChecker] §6理由: §6チャンネル登録されていません。");
        // Alice is deopped before joining, so her pass comes from the subscriber check and not
        // from being an op.
        run("deop Alice");
        try {
            run("join Alice " + ALICE);
            await("Alice joined");
        } finally {
            run("op Alice");
        }
    }

    @Test
    void listenersPassWithinBothLimits() {
        JoinCheckerManager.isServerOpen = true;
        run("jr listenersLimit 1");
        // Alice, an op, is online and not counted.
        joins("LgListener", fresh());
        // The one listener slot is taken, so a second listener is refused.
        refused("LgTooMany", fresh(), FULL2);
        run("jr listenersLimit -1");
        // With no listener limit the overall count of 1 still applies, and LgListener already
        // fills it.
        run("jr count 1");
        refused("LgOverMax", fresh(), FULL2);
    }

    @Test
    void permanentThroughListPassesBeforeEveryCheck() throws Exception {
        // PlayerTwo's UUID on the permanent through list; added to ids so tearDown deletes its
        // ban.
        UUID id = UUID.fromString("9f317138-f088-4480-babb-fc91a6d0a5a8");
        ids.add(id);
        ban(id, -1, 0);
        // Banned, whitelist on, server closed and no slots, yet PlayerTwo still joins.
        JoinCheckerManager.whitelist = true;
        run("jr count 0");
        run("jr limit 0");
        joins("PlayerTwo", id);
    }

    @Test
    void banCheckComesFirstAndOnlyActiveBansRefuse() throws Exception {
        UUID through = fresh();
        JoinCheckerManager.throughList.put(through, "LgBannedThrough");
        // The ban check runs before the through list, so a through-listed player with an active
        // ban is refused.
        refused("LgBannedThrough", through, banMessage(ban(through, -1, 0)));
        UUID op = fresh();
        // The first login is refused as closed, then the same UUID is made op and banned, and the
        // ban still refuses it.
        refused("LgBannedOp", op, CLOSED);
        run("op LgBannedOp");
        try {
            refused("LgBannedOp", op, banMessage(ban(op, -1, 0)));
        } finally {
            run("deop LgBannedOp");
        }
        JoinCheckerManager.isServerOpen = true;
        UUID expired = fresh();
        // A ban that expired a second ago no longer refuses.
        ban(expired, System.currentTimeMillis() - 1000, 0);
        joins("LgExpired", expired);
        UUID unbanned = fresh();
        ban(unbanned, -1, 1);
        // A lifted ban does not refuse either.
        joins("LgUnbanned", unbanned);
        UUID hidden = fresh();
        // hideLogs keeps staff from being told, but the player is still refused.
        JoinCheckerManager.hideLogs.add(hidden);
        String banId = ban(hidden, -1, 0);
        refused("LgHidden", hidden, banMessage(banId));
        assertFalse(printed("Ban ID: " + banId));
    }
}
