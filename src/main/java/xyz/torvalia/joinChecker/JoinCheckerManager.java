/*
 * Holds the join checker's shared state as mutable static fields and builds it from the plugin's
 * config. The constructor opens config.yml and version.yml. init then reloads the settings into
 * the statics, registers events once and commands on every call, and connects to the database
 * under a Watchdog, defining tables before syncing. saveConfig writes back the keys init reads, so
 * the list written under "joined" returns as previouslyJoined on the next init. pushAction stores
 * a per-sender Runnable in pendingAction and drops it after 15 seconds unless a newer one took its
 * place.
 */
package xyz.torvalia.joinChecker;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

import util.Collection;
import util.CollectionList;
import util.ICollection;
import util.ICollectionList;
import util.Watchdog;

import xyz.torvalia.joinChecker.libs.sql.DataType;
import xyz.torvalia.joinChecker.libs.sql.Sequelize;
import xyz.torvalia.joinChecker.libs.sql.Table;
import xyz.torvalia.joinChecker.libs.sql.TableDefinition;
import xyz.torvalia.joinChecker.utils.ModeratorList;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.providers.ConfigProvider;
import xyz.torvalia.tomeito_api.utils.Log;

public class JoinCheckerManager {
    /**
     * Fixed key used in pendingAction for any sender that is not a Player, such as the console.
     */
    public static final UUID CONSOLE_UUID = UUID.fromString("f78a4d8d-d51b-4b39-98a3-230f2de0c670");
    public static boolean isServerOpen = false;
    public static boolean oneMoreGame = true;
    public static int maximumPlayers = 100;
    /**
     * UUID-to-name map filled from the throughList config section and written back by saveConfig;
     * getAllNames returns its names.
     */
    public static Collection<UUID, String> throughList = new Collection<>();
    /**
     * Seeded by the static block below; init and saveConfig do not touch it.
     */
    public static Collection<UUID, String> permanentThroughList = new Collection<>();
    public static ICollection<UUID, Boolean> showBanLogs = new Collection<>();
    public static ICollectionList<UUID> hideLogs = new CollectionList<>();
    /**
     * Maps a sender's UUID to the action awaiting confirmation; pushAction adds entries and its
     * timer removes expired ones.
     */
    public static final Collection<UUID, Runnable> pendingAction = new Collection<>();
    private final ConfigProvider config;

    public static boolean allowSubs = false;
    public static boolean allowYT = false;
    public static boolean allowDiscord = false;
    public static boolean allowNoob = true;
    public static boolean whitelist = false;
    public static boolean debug = false;
    public static int normalPlayersLimit = -1;
    public static ICollectionList<UUID> previouslyJoined = new CollectionList<>();
    public static ICollectionList<UUID> joined = new CollectionList<>();
    public static ConfigProvider version;
    public static boolean init = false;
    public static String base_url = null;
    public static int sponsorsLimit = 100;
    public static boolean allowRejoin = false;
    @Nullable public static String webhookUrl = null;
    @Nullable public static String mention = null;
    /**
     * Set only after the first init finishes, so later init calls skip event registration and do
     * not add duplicate listeners.
     */
    private static boolean eventsRegistered = false;
    public static Sequelize sequelize = null;
    public static Table users = null;
    public static Table players = null;
    public static Table user_token = null;
    public static Table bans = null;
    public static ModeratorList moderators = null;
    public static CollectionList<UUID> hasJoinedBefore = new CollectionList<>();
    public static CollectionList<UUID> qualified = new CollectionList<>();
    public static Collection<UUID, String> discordIDs = new Collection<>();
    public static CollectionList<UUID> verifiedDiscord = new CollectionList<>();
    public static CollectionList<UUID> subbed = new CollectionList<>();
    public static boolean lobby = false;

    static {
        // Six fixed UUID-to-name entries loaded once, when the class is initialised.
        permanentThroughList.add(UUID.fromString("24a39443-20f5-44e4-9095-7d17e2412bfa"), "PlayerOne");
        permanentThroughList.add(UUID.fromString("9f317138-f088-4480-babb-fc91a6d0a5a8"), "PlayerTwo");
        permanentThroughList.add(UUID.fromString("1865ab8c-700b-478b-9b52-a8c58739df1a"), "PlayerThree");
        permanentThroughList.add(UUID.fromString("5b905498-a19d-40f8-8a57-427f4c0c0279"), "PlayerFour");
        permanentThroughList.add(UUID.fromString("78bf4b09-6645-47bb-87ca-098f2f6501c7"), "PlayerFive");
        permanentThroughList.add(UUID.fromString("271e8a5d-da46-46fb-9f35-f2ffe382cfd0"), "PlayerSix");
    }

    public JoinCheckerManager() {
        // Only opens the two config files; no values are read until init is called.
        Log.info("> Loading config");
        this.config = new ConfigProvider("./plugins/JoinChecker/config.yml");
        version = new ConfigProvider("./plugins/JoinChecker/version.yml");
    }

    public void init() {
        // init stays false until the database step returns. It then becomes true even if
        // connecting failed, because errors are caught inside the task.
        init = false;
        lobby = this.config.getBoolean("lobby", false);
        webhookUrl = this.config.getString("webhook", null);
        mention = this.config.getString("mention", "<@&520236176251158529>");
        // Caches and per-session lists are replaced with fresh empty ones, so a reload starts from
        // nothing.
        SqlUtils.cachedRank.clear(); // clear cache
        hasJoinedBefore = new CollectionList<>();
        qualified = new CollectionList<>();
        discordIDs = new Collection<>();
        verifiedDiscord = new CollectionList<>();
        subbed = new CollectionList<>();
        // throughList itself is not cleared, so on a reload the config keys are added to whatever
        // it already holds. A key that is not a valid UUID makes UUID.fromString throw.
        Map<String, Object> rawThroughList = this.config.getConfigSectionValue("throughList", false);
        if (rawThroughList != null) rawThroughList.forEach((key, value) -> {
            throughList.add(UUID.fromString(key), (String) value);
        });
        // Copies the section into a Collection, maps each string key to a UUID and each value to a
        // boolean; a value that is not a Boolean fails the cast.
        showBanLogs = new Collection<>(this.config.getConfigSectionValue("showBanLogs", true)).map((key, value) -> UUID.fromString(key), (key, value) -> (boolean) value);
        // Falls back to a fixed default when the key is absent.
        maximumPlayers = this.config.getInt("maximumPlayers", 114514);
        hideLogs = ICollectionList.asList(this.config.getStringList("hideLogs")).map(UUID::fromString);
        String dbHost = this.config.getString("db.yt.host");
        String dbName = this.config.getString("db.yt.name");
        String dbUser = this.config.getString("db.yt.user");
        String dbPassword = this.config.getString("db.yt.password");
        base_url = this.config.getString("base_url", "https://join.example/v1/");
        // The list saved under "joined" by saveConfig is read back here as the players who joined
        // in an earlier session.
        previouslyJoined = ICollectionList.asList(this.config.getStringList("joined")).map(UUID::fromString);
        Log.info("> Registering events");
        // Guarded by eventsRegistered, so the listener is registered only on the first init.
        if (!eventsRegistered) Bukkit.getPluginManager().registerEvents(JoinChecker.getInstance(), JoinChecker.getInstance());
        Log.info("> Registering commands");
        Bukkit.getPluginCommand("jr").setTabCompleter(new TabCompletion());
        // Commands are registered on every init. The callback denies the command with an error
        // message when Utils.modCheck returns true and allows it otherwise.
        TomeitoAPI.getInstance().registerCommands(JoinChecker.getClassLoaderStatic(), "jr", "xyz.torvalia.joinChecker.commands", (sender, command, label, args) -> {
            if (Utils.modCheck(sender)) {
                sender.sendMessage(ChatColor.RED + "権限がありません。");
                return false;
            }
            return true;
        });
        Log.info("> Connecting to database");
        Log.info("> Note: You can configure init timeout with xyz.torvalia.joinChecker.initTimeout property.");
        // The connection work runs as a Watchdog task. Its timeout comes from the
        // xyz.torvalia.joinChecker.initTimeout system property, 15000 when unset, and a
        // non-numeric value makes Integer.parseInt throw before the task starts.
        new Watchdog("JoinCheckerManager#connect", () -> {
            try {
                try {
                    // Closes the connection left by a previous init first; failures are ignored so
                    // a reload can still go ahead.
                    if (sequelize != null) sequelize.close();
                } catch (SQLException | NullPointerException ignored) {}
                // Any missing credential switches to an in-memory SQLite database instead of the
                // configured server.
                if (dbHost == null || dbName == null || dbUser == null || dbPassword == null) {
                    Log.warn("Host, name, user, or password was null, using memory storage");
                    sequelize = new Sequelize("jdbc:sqlite::memory:");
                } else sequelize = new Sequelize(dbHost, dbName, dbUser, dbPassword);
                final Properties prop = new Properties();
                // On the in-memory path dbUser or dbPassword may be null, and Properties.setProperty
                // throws on a null value, so a missing one is left out.
                if (dbUser != null) prop.setProperty("user", dbUser);
                if (dbPassword != null) prop.setProperty("password", dbPassword);
                // Connector options are passed as string properties: reconnect automatically, at
                // most once.
                prop.put("maxReconnects", "1");
                prop.put("autoReconnect", "true");
                Log.info("> Authenticating with database");
                Driver driver = null;
                try {
                    // The newer Connector/J class is tried first and the legacy class only if it
                    // fails to load. A driver is required on both the server and the in-memory
                    // path, and with neither present NoSuchElementException is thrown and handled
                    // by the catch below.
                    driver = (com.mysql.cj.jdbc.Driver) Class.forName("com.mysql.cj.jdbc.Driver").newInstance();
                } catch (ReflectiveOperationException ex) { Log.warn("Could not load com.mysql.cj.jdbc.Driver"); }
                if (driver == null) {
                    try {
                        driver = (Driver) Class.forName("com.mysql.jdbc.Driver").newInstance();
                    } catch (ReflectiveOperationException ex) { Log.warn("Could not load com.mysql.jdbc.Driver"); }
                }
                if (driver == null) throw new NoSuchElementException("Could not find any MySQL drivers");
                sequelize.authenticate(driver, prop);
                Log.debug("> Connection: " + sequelize.getConnection());
                Log.info("> Connected to database");
                // users is keyed by minecraft_id and has a non-null user_id and a qualified flag
                // defaulting to 0; both rank columns may be null.
                users = sequelize.define("users", new TableDefinition[]{
                        new TableDefinition.Builder("minecraft_id", DataType.STRING).setAllowNull(false).setPrimaryKey(true).build(),
                        new TableDefinition.Builder("user_id", DataType.STRING).setAllowNull(false).build(),
                        new TableDefinition.Builder("qualified", DataType.BOOLEAN).setAllowNull(false).setDefaultValue(0).build(),
                        new TableDefinition.Builder("sponsor_rank", DataType.STRING).setAllowNull(true).build(),
                        new TableDefinition.Builder("forced_rank", DataType.STRING).setAllowNull(true).build()
                });
                players = sequelize.define("players", new TableDefinition[]{
                        new TableDefinition.Builder("uuid", DataType.STRING).setAllowNull(false).setPrimaryKey(true).build()
                });
                user_token = sequelize.define("user_token", new TableDefinition[]{
                        new TableDefinition.Builder("token", DataType.STRING).build(),
                        new TableDefinition.Builder("uuid", DataType.STRING).build()
                });
                // Each ban row gets an auto-increment id, and timestamp and expiresAt are both
                // required BIGINT columns.
                bans = sequelize.define("bans", new TableDefinition[]{
                        new TableDefinition.Builder("id", DataType.INT).setAllowNull(false).setPrimaryKey(true).setAutoIncrement(true).build(),
                        new TableDefinition.Builder("uuid", DataType.STRING).setAllowNull(false).build(),
                        new TableDefinition.Builder("executor", DataType.STRING).build(),
                        new TableDefinition.Builder("reason", DataType.STRING).setAllowNull(true).build(),
                        new TableDefinition.Builder("timestamp", DataType.BIGINT).setAllowNull(false).build(),
                        new TableDefinition.Builder("expiresAt", DataType.BIGINT).setAllowNull(false).build(),
                        new TableDefinition.Builder("unbanner", DataType.STRING).build(),
                        new TableDefinition.Builder("unbanned", DataType.BOOLEAN).setDefaultValue(false).setAllowNull(true).build()
                });
                // The moderators table is wrapped in a ModeratorList rather than kept as a bare
                // Table.
                moderators = new ModeratorList(sequelize.define("moderators", new TableDefinition[]{
                        new TableDefinition.Builder("uuid", DataType.STRING).setAllowNull(false).setPrimaryKey(true).build(),
                        new TableDefinition.Builder("name", DataType.STRING).build()
                }));
                Log.info("> Syncing data");
                // sync runs only after every table above is defined.
                sequelize.sync();
                Log.info("> Database is ready");
            } catch (Exception e) {
                Log.error("> An error occurred while connecting to database");
                e.printStackTrace();
                // SQL errors also log their SQLState and vendor error code.
                if (e instanceof SQLException) {
                    SQLException se = (SQLException) e;
                    Log.error("SQLState: " + se.getSQLState());
                    Log.error("VendorError: " + se.getErrorCode());
                }
            }
        }, Integer.parseInt(System.getProperty("xyz.torvalia.joinChecker.initTimeout", "15000"))).startAwait();
        // Both flags are set only after startAwait returns.
        init = true;
        eventsRegistered = true;
    }

    public ConfigProvider getConfig() {
        return this.config;
    }

    public CollectionList<String> getAllNames() {
        // Returns only names from throughList; permanentThroughList entries are not included.
        return throughList.valuesList();
    }

    public void saveConfig() {
        // Keys match those init reads, so the data round-trips: joined is stored as UUID strings
        // under "joined", and the two maps are turned into string-keyed maps.
        config.set("joined", joined.map(UUID::toString).toList());
        config.set("maximumPlayers", maximumPlayers);
        config.set("throughList", throughList.map((uuid, name) -> uuid.toString(), (uuid, name) -> name));
        config.set("showBanLogs", showBanLogs.map((uuid, flag) -> uuid.toString(), (uuid, flag) -> flag));
        config.set("hideLogs", hideLogs.map(UUID::toString).toList());
        // Nothing is persisted until save is called, after all the set calls.
        config.save();
    }

    public static void pushAction(CommandSender sender, Runnable runnable) {
        // Tells the sender to run /jr confirm within 15 seconds.
        sender.sendMessage(ChatColor.GOLD + "> 実行するには15秒以内に" + ChatColor.YELLOW + "/jr confirm" + ChatColor.GOLD + "を実行してください。");
        // All non-player senders map to CONSOLE_UUID and so share one pendingAction key.
        UUID uuid = sender instanceof Player ? ((Player) sender).getUniqueId() : CONSOLE_UUID;
        TomeitoAPI.run(() -> pendingAction.add(uuid, runnable));
        Bukkit.getScheduler().runTaskLater(JoinChecker.getInstance(), () -> {
            // The identity check on the Runnable stops this timer from removing a newer action
            // pushed for the same sender after it started. If the action is already gone, nothing
            // is sent.
            if (pendingAction.containsKey(uuid) && pendingAction.get(uuid) == runnable) {
                pendingAction.remove(uuid);
                sender.sendMessage(ChatColor.YELLOW + "確認が期限切れになりました。");
            }
        }, 20*15);
    }
}
