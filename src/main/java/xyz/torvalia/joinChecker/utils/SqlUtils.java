/*
 * Reads and writes ban, player and user rows through the table handles held on JoinCheckerManager,
 * and answers per-player checks for join history, qualification, Discord link, subscription and
 * rank. Ban methods call ping first and return Promises. The player and user checks block with
 * Promise.awaitT instead. Positive answers go into the manager's shared sets and maps and are
 * served from there on later calls, so a player once found qualified, linked or subscribed is not
 * queried again while that entry remains. The players and users tables key players by the UUID
 * string without dashes, while bans and user_token use the dashed form.
 */
package xyz.torvalia.joinChecker.utils;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import util.Collection;
import util.CollectionList;
import util.JSONAPI;
import util.promise.Promise;
import util.ref.DataCache;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.libs.sql.TableData;
import xyz.torvalia.joinChecker.libs.sql.options.FindOptions;
import xyz.torvalia.joinChecker.libs.sql.options.InsertOptions;
import xyz.torvalia.joinChecker.libs.sql.options.UpsertOptions;
import xyz.torvalia.tomeito_api.utils.Log;

public final class SqlUtils {
    /**
     * Checks the shared connection with a cheap query. Any SQLException leads to one authenticate
     * call, and if that also fails the error escapes as an unchecked RuntimeException, so the
     * calling ban method stops before its query.
     */
    public static void ping() {
        try (Statement statement = JoinCheckerManager.sequelize.getConnection().createStatement()) {
            statement.execute("select version();");
        } catch (SQLException e) {
            try {
                JoinCheckerManager.sequelize.authenticate();
            } catch (SQLException throwables) {
                throw new RuntimeException(throwables);
            }
        }
    }

    /**
     * Fetches the ban info from the bans table
     * @param id the id of the tableData
     * @return Promise&lt;@Nullable BanInfo&gt;
     */
    @NotNull
    @Contract(pure = true)
    public static Promise<@Nullable BanInfo> getBan(int id) {
        ping();
        Promise<TableData> tData =
                JoinCheckerManager.bans.findOne(new FindOptions.Builder().addWhere("id", id).build());
        // A missing row resolves the promise to null instead of a BanInfo, matching the @Nullable
        // result.
        return tData.then(data -> {
            if (data == null) return null;
            return extractBanInfo(data);
        });
    }

    /**
     * Fetches all bans of a player from the table
     * @param player the uuid of the player to fetch
     * @return CollectionList of BanInfo
     */
    @NotNull
    @Contract(pure = true)
    public static Promise<CollectionList<BanInfo>> getBans(UUID player) {
        ping();
        Promise<CollectionList<TableData>> tData = JoinCheckerManager.bans
                .findAll(new FindOptions.Builder().addWhere("uuid", player.toString()).build());
        return tData.then(td -> td.map(SqlUtils::extractBanInfo));
    }

    /**
     * Fetches bans from the table, limited to page * 10 entries
     * @param page the page of the bans
     * @return CollectionList of BanInfo
     */
    @NotNull
    @Contract(pure = true)
    public static Promise<CollectionList<BanInfo>> getBans(int page) {
        ping();
        // The limit is page * 10 with no offset, so page 3 asks for up to 30 rows from the start
        // of the table, and page 0 asks for a limit of 0.
        Promise<CollectionList<TableData>> tData =
                JoinCheckerManager.bans.findAll(new FindOptions.Builder().setLimit(page * 10).build());
        return tData.then(td -> td.map(SqlUtils::extractBanInfo));
    }

    /**
     * Maps one bans row to a BanInfo. Null executor and unbanner columns stay null, while a null
     * or malformed uuid column makes UUID.fromString throw inside the promise.
     */
    @Contract(pure = true)
    @NotNull
    private static BanInfo extractBanInfo(TableData data) {
        int id = data.getInteger("id");
        UUID uuid = UUID.fromString(data.getString("uuid"));
        String rawExecutor = data.getString("executor");
        UUID executor = rawExecutor == null ? null : UUID.fromString(rawExecutor);
        String reason = data.getString("reason");
        long timestamp = data.getLong("timestamp");
        long expiresAt = data.getLong("expiresAt");
        String rawUnbanner = data.getString("unbanner");
        UUID unbanner = rawUnbanner == null ? null : UUID.fromString(rawUnbanner);
        boolean unbanned = data.getBoolean("unbanned");
        return new BanInfo(id, uuid, executor, reason, timestamp, expiresAt, unbanner, unbanned);
    }

    /**
     * Fetches the last ban (unlimited or last expiration date) from the bans table
     * @param player the uuid of the player to fetch
     * @return BanInfo
     */
    @NotNull
    @Contract(pure = true)
    public static Promise<@Nullable BanInfo> getLastBan(UUID player) {
        // An active permanent ban (expiresAt -1 and not unbanned) wins; otherwise the ban with the
        // largest expiresAt is returned. For example, bans expiring at 100, -1 (already unbanned)
        // and 500 have no active permanent one. They sort to -1, 100, 500, and the 500 ban is
        // returned.
        return SqlUtils.getBans(player).then(bans -> {
            if (bans.size() == 0) return null;
            if (bans.filter(i -> i.expiresAt == -1L && !i.isUnbanned()).size() != 0) // get unlimited ban if exists
                return bans.filter(i -> i.expiresAt == -1L && !i.isUnbanned()).first();
            bans.sort(Comparator.comparingLong(a -> a.expiresAt));
            return Objects.requireNonNull(bans.last());
        });
    }

    @Contract(pure = true)
    @NotNull
    public static Promise<Integer> upsertBan(@NotNull BanInfo ban) {
        ping();
        String executor = ban.executor == null ? null : ban.executor.toString();
        String unbanner = ban.unbanner == null ? null : ban.unbanner.toString();
        // An id of -1 marks a ban not yet stored. The row is inserted without an id column, and
        // the promise yields -1, not the id the table assigns.
        if (ban.id == -1) {
            return JoinCheckerManager.bans.insert(new UpsertOptions.Builder()
                    .addValue("uuid", ban.uuid.toString())
                    .addValue("executor", executor)
                    .addValue("reason", ban.reason)
                    .addValue("timestamp", ban.timestamp)
                    .addValue("expiresAt", ban.expiresAt)
                    .addValue("unbanner", unbanner)
                    .addValue("unbanned", ban.unbanned)
                    .build())
                    .then(td -> -1);
        }
        // Stored bans are upserted keyed by id, and the id is read back from the first returned
        // row. An empty result makes requireNonNull throw inside the promise.
        return JoinCheckerManager.bans.upsert(new UpsertOptions.Builder()
                .addWhere("id", ban.id)
                .addValue("id", ban.id)
                .addValue("uuid", ban.uuid.toString())
                .addValue("executor", executor)
                .addValue("reason", ban.reason)
                .addValue("timestamp", ban.timestamp)
                .addValue("expiresAt", ban.expiresAt)
                .addValue("unbanner", unbanner)
                .addValue("unbanned", ban.unbanned)
                .build())
                .then(td -> Objects.requireNonNull(td.first()).getInteger("id"));
    }

    /**
     * Inserts a row only when hasJoinedBefore finds none, using the same dashless UUID key. The
     * insert is awaited, so this blocks the calling thread.
     */
    public static void registerPlayer(UUID player) throws SQLException {
        Validate.notNull(player, "Player cannot be null");
        if (hasJoinedBefore(player)) return;

        // In debug mode, prints the current stack to show which caller triggered a new
        // registration.
        if (JoinCheckerManager.debug) Thread.dumpStack();
        Promise.awaitT(
                JoinCheckerManager.players.insert(new InsertOptions.Builder().addValue("uuid", player.toString().replaceAll("-", "")).build())
        );
    }

    public static boolean hasJoinedBefore(UUID player) throws SQLException {
        return hasJoinedBefore(player, 0);
    }

    /**
     * Serves a known player from the shared hasJoinedBefore set, else queries the players table.
     * On a failed query it returns true when tryReconnect reports no usable connection, and
     * otherwise retries. The counter allows two queries before the third call throws.
     */
    private static boolean hasJoinedBefore(UUID player, int recursions) throws SQLException {
        if (recursions >= 2) throw new RuntimeException("Tried to get 3 times. Giving up.");
        Validate.notNull(player, "Player cannot be null");
        if (JoinCheckerManager.hasJoinedBefore.contains(player)) return true;
        boolean hasJoinedBefore;
        try {
            hasJoinedBefore = Promise.awaitT(JoinCheckerManager.players.findOne(new FindOptions.Builder().addWhere("uuid", player.toString().replaceAll("-", "")).build())) != null;
        } catch (Throwable e) {
            e.printStackTrace();
            if (tryReconnect()) return true;
            return hasJoinedBefore(player, recursions + 1);
        }
        // Only positive results are cached, so a player without a row is queried again on every
        // call until registered.
        if (hasJoinedBefore) JoinCheckerManager.hasJoinedBefore.add(player);
        return hasJoinedBefore;
    }

    public static boolean isQualified(UUID player) {
        return isQualified(player, 0);
    }

    /**
     * Uses the same retry shape as hasJoinedBefore and reads the qualified column from the users
     * row. No row means false, and a SQLException from tryReconnect becomes a RuntimeException.
     */
    private static boolean isQualified(UUID player, int recursions) {
        if (recursions >= 2) throw new RuntimeException("Tried to get 3 times. Giving up.");
        Validate.notNull(player, "Player cannot be null");
        if (JoinCheckerManager.qualified.contains(player)) return true;
        TableData data;
        try {
            data = Promise.awaitT(JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", player.toString().replaceAll("-", "")).build()));
        } catch (Throwable throwable) {
            try {
                throwable.printStackTrace();
                // When tryReconnect finds no connection, the player is let through as qualified
                // rather than retried.
                if (tryReconnect()) return true;
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return isQualified(player, recursions + 1);
        }
        if (data == null) {
            Log.debug("Player " + player + " returned null");
            return false;
        }
        boolean qualified = data.getBoolean("qualified");
        Log.debug("Player " + player + "(" + Bukkit.getOfflinePlayer(player).getName() + ") is " + (qualified ? "qualified" : "not qualified"));
        if (qualified) JoinCheckerManager.qualified.add(player);
        return qualified;
    }

    /**
     * Returns true when sequelize or its connection is null, or the connection is closed; callers
     * then return a default instead of retrying. With an open connection it re-authenticates and
     * returns false, which callers take as a signal to run the query again.
     */
    public static boolean tryReconnect() throws SQLException {
        Log.info("Disconnected from MySQL Server, reconnecting and retrying!");
        if (JoinCheckerManager.sequelize == null || JoinCheckerManager.sequelize.getConnection() == null) {
            Log.as("JoinChecker").warning("sequelize is null!");
            return true;
        }
        if (JoinCheckerManager.sequelize.getConnection().isClosed()) {
            Log.as("JoinChecker").warning("Connection was already closed");
            return true;
        } else {
            JoinCheckerManager.sequelize.authenticate();
        }
        return false;
    }

    @Nullable
    public static String uuidToDiscordId(UUID player) {
        return uuidToDiscordId(player, 0);
    }

    /**
     * Serves ids from the shared discordIDs map, otherwise reads user_id from the users row. Only
     * non-null ids are cached, so an unlinked player is queried on each call.
     */
    @Nullable
    private static String uuidToDiscordId(UUID player, int recursions) {
        if (recursions >= 2) throw new RuntimeException("Tried to get 3 times. Giving up.");
        if (JoinCheckerManager.discordIDs.containsKey(player)) return JoinCheckerManager.discordIDs.get(player);
        TableData data;
        try {
            data = Promise.awaitT(JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", player.toString().replaceAll("-", "")).build()));
        } catch (Throwable e) {
            try {
                // After a failure, a missing or closed connection yields null. Otherwise
                // authenticate runs a second time after tryReconnect's own call, then the lookup
                // retries. Any SQLException here ends in null rather than an exception.
                if (tryReconnect()) return null;

                JoinCheckerManager.sequelize.authenticate();
                return uuidToDiscordId(player, recursions + 1);
            } catch (SQLException exception) {
                exception.printStackTrace();
                return null;
            }
        }
        if (data == null) return null;
        String user_id = data.getString("user_id");
        Log.debug("Player " + player + "(" + Bukkit.getOfflinePlayer(player).getName() + ")'s discord user id: " + user_id);
        if (user_id != null) JoinCheckerManager.discordIDs.add(player, user_id);
        return user_id;
    }

    /**
     * There is no catch or retry here, so whatever Promise.awaitT throws reaches the caller; only
     * a found row is cached.
     */
    public static boolean containsUUIDInDiscord(UUID player) {
        if (JoinCheckerManager.verifiedDiscord.contains(player)) return true;
        boolean contains = Promise.awaitT(JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", player.toString().replaceAll("-", "")).build())) != null;
        Log.debug("Player " + player + "(" + Bukkit.getOfflinePlayer(player).getName() + ")'s discord status: " + contains);
        if (contains) JoinCheckerManager.verifiedDiscord.add(player);
        return contains;
    }

    /**
     * Posts the dashed UUID as JSON to isSub.php under base_url and maps the reply. A true
     * subscribed flag is cached and wins. Otherwise error 0 to 3 map to API_ERROR, NOT_REGISTERED,
     * INVALID_ACCESS_TOKEN and NOT_SUBSCRIBED, and any other number throws. For example,
     * {"subscribed":false,"error":2} gives INVALID_ACCESS_TOKEN.
     */
    @NotNull
    public static SubbedStatus isSubbed(UUID player) {
        if (JoinCheckerManager.subbed.contains(player)) return SubbedStatus.SUBSCRIBED;
        JSONAPI api = new JSONAPI(JoinCheckerManager.base_url + "/isSub.php", "POST", new JSONAPI.BodyBuilder().setJSON(new JSONObject().put("uuid", player.toString())).build());
        // The JSON body is written to the connection, so output must be enabled before the call.
        api.setPostConnection(conn -> conn.setDoOutput(true));
        JSONObject response = api.call(JSONObject.class).getResponse();
        Log.debug("Player " + player + " (" + Bukkit.getOfflinePlayer(player).getName() + ")'s subscribe status: " + response.getBoolean("subscribed") + ", errno=" + response.getInt("error"));
        if (response.getBoolean("subscribed")) JoinCheckerManager.subbed.add(player);
        if (response.getBoolean("subscribed")) return SubbedStatus.SUBSCRIBED;
        int error = response.getInt("error");
        if (error == 0) return SubbedStatus.API_ERROR;
        if (error == 1) return SubbedStatus.NOT_REGISTERED;
        if (error == 2) return SubbedStatus.INVALID_ACCESS_TOKEN;
        if (error == 3) return SubbedStatus.NOT_SUBSCRIBED;
        throw new IllegalStateException("Server returned unknown error number: " + error);
    }

    public static void removeSubCheckerEntry(@NotNull UUID player) {
        // Deletes the user_token rows keyed by the dashed UUID and waits for the delete to finish.
        JoinCheckerManager.user_token.delete(new FindOptions.Builder().addWhere("uuid", player.toString()).build()).complete();
    }

    @NotNull
    public static Promise<@Nullable SponsorRank> getRank(@NotNull UUID uuid) {
        return getRank(uuid, true);
    }

    /**
     * Per-player rank cache read by getRank; an absent entry, or a DataCache whose get returns
     * null, counts as a miss.
     */
    public static final Collection<UUID, DataCache<SponsorRank>> cachedRank = new Collection<>();

    @NotNull
    public static Promise<@Nullable SponsorRank> getRank(@NotNull UUID uuid, boolean cache) {
        // first return the cached data if exists and cache is true
        DataCache<SponsorRank> data = cachedRank.get(uuid);
        SponsorRank rank = data != null ? data.get() : null;
        // With cache false the stored value is ignored and the users table is always read.
        if (cache && rank != null) return Promise.of(rank);

        return JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", uuid.toString().replaceAll("-", "")).build())
                .then(td -> {
                    // A non-null forced_rank wins unless it names ADMIN; in that case it is
                    // ignored and the normal checks run. Next, membership in moderators gives
                    // MODERATOR even without a users row. After that, only a qualified row yields
                    // its sponsor_rank, and anything else yields null.
                    if (td != null && td.getString("forced_rank") != null) {
                        SponsorRank forcedRank = SponsorRank.getByName(td.getString("forced_rank"));
                        if (forcedRank != SponsorRank.ADMIN) {
                            return forcedRank;
                        }
                    }
                    // This membership lookup blocks inside the callback through complete().
                    if (JoinCheckerManager.moderators.contains(uuid).complete()) {
                        return SponsorRank.MODERATOR;
                    }
                    if (td == null) return null;
                    if (!td.getBoolean("qualified")) return null;
                    return SponsorRank.getByName(td.getString("sponsor_rank"));
                });
    }
}
