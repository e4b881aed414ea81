/*
 * Decides whether each login may proceed and sets up rank display after a join on a Bukkit server.
 * The pre-login handler runs first, off the main thread. It checks initialization, a permanent
 * bypass list, the whitelist against the database and a capacity cap. Then, inside a Watchdog
 * task, it checks the last ban, the bypass lists, the selection state, the open or closed state
 * and the YouTube, Discord, subscriber and listener allowances, and it refuses the login with a
 * message if none of them lets the player in. After a join, a 2400-tick timer records players who
 * stay. In lobby mode the player's rank sets their scoreboard team, list name, flight and a prefix
 * plugin message, and it also prefixes their chat. Most decisions read static flags and lists on
 * JoinCheckerManager and ChusenCommand.
 */
package xyz.torvalia.joinChecker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Team;

import util.Collection;
import util.CollectionList;
import util.Watchdog;
import util.ref.DataCache;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.commands.ChusenCommand;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.Performance;
import xyz.torvalia.joinChecker.utils.SponsorRank;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.SubbedStatus;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.shared.BaseMojangAPI;
import xyz.torvalia.tomeito_api.messaging.PluginChannelListener;
import xyz.torvalia.tomeito_api.utils.Log;

/**
 * Serves as both the plugin main class and the event listener whose handlers are below.
 */
public class JoinChecker extends JavaPlugin implements Listener {
    /**
     * Created when the class loads, so it exists before onLoad, but its init only runs in onEnable
     * after the plugin channels are registered.
     */
    private static final JoinCheckerManager manager = new JoinCheckerManager();
    /**
     * Maps a player UUID to that player's pending 2400-tick join task: onPlayerJoin adds the task
     * and onPlayerQuit removes and cancels it.
     */
    private final Collection<UUID, BukkitRunnable> joinTimers = new Collection<>();
    private static JoinChecker instance = null;
    public static CollectionList<UUID> joinedThisGame = new CollectionList<>();
    /**
     * Channel name used both for outgoing rank prefix messages in send and for incoming messages
     * handled by PluginChannelListener.pcl.
     */
    public static final String PREFIX = "fap:prefix";
    // The refusal while the database is not loaded or not connected.
    private static final String NOT_LOADED = ChatColor.GREEN + "[JoinChecker] " + ChatColor.RED + "データベースの読み込みが完了していないため、現在はまだ参加できません。";

    @Override
    public void onLoad() {
        // Set in onLoad, before onEnable, so getInstance and getClassLoaderStatic return null
        // until the server has loaded the plugin.
        instance = this;
    }

    @Override
    public void onEnable() {
        // Passing true overwrites version.yml on every enable; a failure is only logged and does
        // not stop enabling.
        try { saveResource("version.yml", true); } catch (RuntimeException e) { Log.warn("An error occurred while saving version.yml."); e.printStackTrace(); }
        Log.info("Registering plugin channel");
        getServer().getMessenger().registerOutgoingPluginChannel(this, PREFIX);
        getServer().getMessenger().registerIncomingPluginChannel(this, PREFIX, PluginChannelListener.pcl);
        manager.init(); // run init after registering plugin channel
        // One tick after enable, onPlayerJoin is run for everyone already online, so those players
        // also get join timers, joinedThisGame entries and lobby rank setup. The event is built
        // here and called directly, not dispatched, so other listeners never see it.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Log.warn("Calling PlayerJoinEvent for " + player.getName());
                    onPlayerJoin(new PlayerJoinEvent(player, ""));
                }
            }
        }.runTaskLater(this, 1);
        // Class.forName initializes each named class on this background thread, so static
        // initializers run before the first login needs them; names with $n are the numbered
        // nested anonymous classes of that class.
        new Thread(() -> {
            Log.as("JoinChecker").info("Preloading classes");
            long start = System.currentTimeMillis();
            preloadClass("xyz.torvalia.shared.Bukkit");
            preloadClass("xyz.torvalia.shared.Player");
            preloadClass("xyz.torvalia.joinChecker.utils.BanInfo");
            preloadClass("xyz.torvalia.joinChecker.utils.ModeratorList");
            preloadClass("xyz.torvalia.joinChecker.utils.SponsorRank");
            preloadClass("xyz.torvalia.joinChecker.utils.SqlUtils");
            preloadClass("xyz.torvalia.joinChecker.utils.SubbedStatus");
            preloadClass("xyz.torvalia.joinChecker.utils.Utils");
            preloadClass("xyz.torvalia.joinChecker.JoinChecker$1");
            preloadClass("xyz.torvalia.joinChecker.commands.BanCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.BanCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.BanCommand$1$1");
            preloadClass("xyz.torvalia.joinChecker.commands.BanCommand$2");
            preloadClass("xyz.torvalia.joinChecker.commands.AddCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.AddCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.AddCommand$2");
            preloadClass("xyz.torvalia.joinChecker.commands.BanInfoCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.BanInfoCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.ChusenCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ChusenCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.ChusenCommand$2");
            preloadClass("xyz.torvalia.joinChecker.commands.Close2Command");
            preloadClass("xyz.torvalia.joinChecker.commands.CloseCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.CountCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.DebugCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.DisableCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.DiscordCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.HideLogCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.HideLogCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.InfoCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.LimitCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ListenerCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ListenersLimitCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.LogCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ModeratorsCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.OpenCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.RCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ReBanCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ReBanCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.RejoinCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ReloadCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.ReloadCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.RemoveCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.RemoveSubCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.RemoveSubCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.ResetCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.SubscriberCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.UnBanCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.UnBanCommand$1");
            preloadClass("xyz.torvalia.joinChecker.commands.VersionCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.WhitelistCommand");
            preloadClass("xyz.torvalia.joinChecker.commands.YouTubeCommand");
            preloadClass("xyz.torvalia.joinChecker.libs.sql.options.InsertOptions");
            preloadClass("xyz.torvalia.joinChecker.libs.sql.options.InsertOptions$Builder");
            preloadClass("xyz.torvalia.tomeito_api.utils.TypeUtil");
            preloadClass("xyz.torvalia.tomeito_api.reflect.Refs");
            preloadClass("xyz.torvalia.api.v1_8_R1.MojangAPI");
            preloadClass("xyz.torvalia.shared.NameHistory");
            preloadClass("util.ICollectionList$Reducer");
            // Wall-clock milliseconds from the first load to the last, logged once the whole list
            // has been processed.
            long end = System.currentTimeMillis();
            Log.as("JoinChecker").info("Preloading classes took " + (end - start) + "ms");
        }).start();
        Log.info("Enabled Join Checker.");
    }

    /**
     * Uses Class.forName, which also runs static initializers; a name that cannot be found is
     * silently skipped, while an error from an initializer is not caught here.
     */
    private void preloadClass(String clazz) {
        try {
            Class.forName(clazz);
        } catch (ClassNotFoundException ignore) {}
    }

    @Override
    public void onDisable() {
        // The config is saved first, then init is cleared so that any pre-login still arriving is
        // refused with NOT_LOADED by the check at the top of onAsyncPlayerPreLogin.
        getManager().saveConfig();
        JoinCheckerManager.init = false;
        // The database close runs through a Watchdog with 15000 passed, and its log says it
        // happens in the background; a SQLException is logged, not rethrown.
        new Watchdog("Sequelize#close", () -> {
            try {
                Log.info("Closing database connection in background...");
                JoinCheckerManager.sequelize.close();
                Log.info("Database connection was successfully closed.");
            } catch (SQLException e) {
                Log.error("Could not close database connection");
                e.printStackTrace();
            }
        }, 15000).start();
    }

    public static JoinCheckerManager getManager() {
        return manager;
    }

    public static JoinChecker getInstance() {
        return instance;
    }

    /**
     * Dereferences instance, so calling this before onLoad throws NullPointerException.
     */
    public static ClassLoader getClassLoaderStatic() {
        return instance.getClassLoader();
    }

    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
        // Matching is by prefix on the lowercased text, so any command starting with these
        // strings, such as "/helpop", is also caught; op players are returned early and left
        // untouched.
        if (e.getMessage().toLowerCase().startsWith("/help") || e.getMessage().toLowerCase().startsWith("/bukkit:help") || e.getMessage().toLowerCase().startsWith("/minecraft:help")) {
            if (e.getPlayer().isOp()) return;
            e.setCancelled(true);
            e.getPlayer().sendMessage(ChatColor.RED + "You are no longer OP.");
        }
    }

    @EventHandler
    public void onServerListPingEvent(ServerListPingEvent e) {
        // The server list shows maximumPlayers as the cap, the same value the capacity checks
        // below compare against.
        e.setMaxPlayers(JoinCheckerManager.maximumPlayers);
    }

    @EventHandler
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent e) {
        // async コンテキストなので注意
        if (JoinCheckerManager.debug) Log.info("Fired");
        // Nothing else is checked until init is true; onDisable sets it back to false.
        if (!JoinCheckerManager.init) { // isn't initialized
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, NOT_LOADED);
            return;
        }
        // This list skips every later step, including the whitelist, database registration and the
        // ban lookup.
        if (JoinCheckerManager.permanentThroughList.containsKey(e.getUniqueId())) {
            Log.info("Allowing " + e.getUniqueId() + " as they're listed in permanent through list");
            return;
        }
        Performance performance = new Performance(Performance.PerformanceUnit.MILLISECONDS);
        performance.start();
        OfflinePlayer player = Bukkit.getOfflinePlayer(e.getUniqueId());
        try {
            // The whitelist test runs before registerPlayer, so an unknown player is refused and
            // not registered. A SQLException here is only printed, and the login goes on without
            // registration.
            if (JoinCheckerManager.whitelist && !SqlUtils.hasJoinedBefore(e.getUniqueId())) {
                Log.info("Kicking " + player.getName() + " as they're not whitelisted");
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "You are not whitelisted on this server!");
                return;
            }
            SqlUtils.registerPlayer(e.getUniqueId());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        performance.end();
        if (JoinCheckerManager.debug) Log.info("Registered player: " + performance.toString());

        // Computed here, outside the Watchdog, and read later by the YouTube allowance.
        boolean ytQualified = Utils.isYouTubeQualified(e.getUniqueId());

        // 前提チェック
        if (!player.isOp() && !Utils.isNonFullPlayers(JoinCheckerManager.sponsorsLimit, JoinCheckerManager.qualified.map(Bukkit::getPlayer).filter(Objects::nonNull).size())) {
            // Counts online players who are neither op nor on throughList. For example, with
            // maximumPlayers 20 and 20 such players, the login is refused with the [1] message.
            if (JoinCheckerManager.maximumPlayers <= Utils.getOnlinePlayers().filter(p -> !p.isOp() && !JoinCheckerManager.throughList.containsKey(p.getUniqueId())).size()) {
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> [1] サーバーは満員です。");
                return;
            }
        }
        // A player banned through Bukkit returns here with the login not refused by this handler,
        // and the database ban lookup and the later checks are skipped.
        if (player.isBanned()) return;

        // Reaching the Watchdog with no database object or connection would fail in the ban query
        // and leave the login allowed, so the login is refused here, then this throws with a
        // clearer message.
        if (JoinCheckerManager.sequelize == null || JoinCheckerManager.sequelize.getConnection() == null) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, NOT_LOADED);
            throw new NullPointerException("Database is null. (Error when connecting to database?)");
        }

        // The lambda only refuses the login by calling e.disallow, so a refusal counts only if it
        // happens before this handler returns and Bukkit reads the event result.
        new Watchdog("JoinChecker#onAsyncPlayerPreLogin", () -> {
            if (JoinCheckerManager.debug) Log.debug("Checking if the player has banned: " + performance.toString());
            // complete() waits for the last ban record. A null record means no ban, and a record
            // marked unbanned also passes.
            BanInfo info = SqlUtils.getLastBan(e.getUniqueId()).complete();
            if (JoinCheckerManager.debug) Log.debug("Ban Info: " + info);
            if (info != null && !info.isUnbanned()) {
                // The name is fetched only for the staff notice, here via BaseMojangAPI, while the
                // later notices use MojangAPI.
                String name = BaseMojangAPI.getName(e.getUniqueId());
                if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                    // showBanLogs maps staff UUIDs to a flag: only entries set to true are
                    // notified, and offline staff are skipped. A player in hideLogs suppresses the
                    // notice but is still refused.
                    JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                        Player staff = Bukkit.getPlayer(u);
                        if (staff == null) return;
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.RED + "BANされているプレイヤー(" + name + ChatColor.RED + ")が参加しようとしました。");
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "Ban ID: " + info.id);
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "プレイヤーのUUID: " + e.getUniqueId().toString());
                        // A null reason shows a fixed placeholder, and '&' colour codes in a
                        // stored reason are turned into real colours.
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "BANされている理由: " + ChatColor.RED + (info.reason == null ? "不明" : ChatColor.translateAlternateColorCodes('&', info.reason)));
                    });
                }
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Utils.buildKickMessage(info));
                return;
            }
            // These bypasses come after the ban check, so unlike permanentThroughList a banned op
            // or throughList player is still refused.
            if (JoinCheckerManager.throughList.containsKey(e.getUniqueId())) {
                if (JoinCheckerManager.debug) Log.info("Bypassing check for " + e.getUniqueId() + " because they're listed in the through list");
                return;
            }
            if (player.isOp()) {
                if (JoinCheckerManager.debug) Log.info("Bypassing check for " + e.getUniqueId() + " because they've been /op'd");
                return;
            }

            // check for selection
            if (ChusenCommand.entries.contains(e.getUniqueId()) || (JoinCheckerManager.allowRejoin && joinedThisGame.contains(e.getUniqueId()))) {
                return;
            }
            // While the server is closed, a login can only enter the running selection. Players in
            // previousEntries, the previous selection's winners, are refused, and once a selection has
            // results everyone else is told they lost.
            if (!JoinCheckerManager.isServerOpen) {
                if (ChusenCommand.on) {
                    // check if player is already entered old selection
                    if (ChusenCommand.previousEntries.contains(e.getUniqueId())) {
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 前回の抽選に参加したためこの抽選では参加できません。");
                        return;
                    }
                    // Entering the running selection still refuses this login. The player gets in
                    // later only once their UUID is in entries, which the check above lets
                    // through.
                    ChusenCommand.pendingEntries.add(e.getUniqueId());
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.YELLOW + "> 抽選に参加しました。");
                    return;
                } else if (!ChusenCommand.entries.isEmpty()) {
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 残念ながら落選となりました。次の試合の抽選までお待ちください。");
                    return;
                }
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> サーバーはまだ解放されていません。");
                return;
            } else {
                // check if player has already played last game
                Log.debug("Is player listed at previouslyJoined list: " + JoinCheckerManager.previouslyJoined.contains(e.getUniqueId()));
                // With the server open, a player in previouslyJoined is refused unless oneMoreGame
                // is set.
                if (!JoinCheckerManager.oneMoreGame && JoinCheckerManager.previouslyJoined.contains(e.getUniqueId())) {
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 連戦が拒否されていて、前回のゲームで2分以上参加したためこのゲームは参加できません。");
                    return;
                }
            }
            if (JoinCheckerManager.debug) Log.info("Checking for YouTube: " + performance.toString());
            // The sponsor count is recounted here with the same test as the capacity pre-check,
            // since players may have joined or left since then.
            if (JoinCheckerManager.allowYT && ytQualified && Utils.isNonFullPlayers(JoinCheckerManager.sponsorsLimit, JoinCheckerManager.qualified.map(Bukkit::getPlayer).filter(Objects::nonNull).size())) {
                return;
            }
            if (JoinCheckerManager.debug) Log.info("Checking for Discord: " + performance.toString());
            if (JoinCheckerManager.allowDiscord && Utils.containsDiscord(e.getUniqueId())) {
                return;
            }
            if (JoinCheckerManager.debug) Log.info("Checking for subs: " + performance.toString());
            // status stays null when allowSubs is false, which keeps the subscriber refusal branch
            // below from being chosen.
            SubbedStatus status = null;
            if (JoinCheckerManager.allowSubs) {
                status = SqlUtils.isSubbed(e.getUniqueId());
            }
            if (JoinCheckerManager.allowSubs && status == SubbedStatus.SUBSCRIBED) {
                return;
            }
            if (JoinCheckerManager.debug) Log.info("Checking for listeners: " + performance.toString());
            // Both conditions must hold: the non-op online count is tested against
            // normalPlayersLimit, and the count that also excludes throughList is tested against
            // maximumPlayers.
            if (JoinCheckerManager.allowNoob && Utils.isNonFullPlayers(JoinCheckerManager.normalPlayersLimit, Utils.getOnlinePlayers().filter(p -> !p.isOp()).size()) &&
                Utils.isNonFullPlayers(JoinCheckerManager.maximumPlayers, Utils.getOnlinePlayers().filter(p -> !p.isOp() && !JoinCheckerManager.throughList.containsKey(p.getUniqueId())).size())) {
                return;
            }
            // Every allowance has failed by this point, and the refusal depends on the flags. With
            // allowSubs on, allowNoob off and a status that is not SUBSCRIBED, the player gets the
            // subscriber message with status.getString(). With allowYT on and allowNoob off, the
            // player gets a membership message. Otherwise the player gets the [2] full message.
            if (JoinCheckerManager.allowSubs && !JoinCheckerManager.allowNoob && status != null) {
                if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                    String name = MojangAPI.getName(e.getUniqueId());
                    SubbedStatus finalStatus = status;
                    JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                        Player staff = Bukkit.getPlayer(u);
                        if (staff == null) return;
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + name + " (UUID: " + player.getUniqueId() + ") が"+ "SubChecker未登録で参加しようとしました。");
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "理由: " + ChatColor.GOLD + finalStatus.getString());
                    });
                }
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    ChatColor.RED + "> " + status.getString() + " \n" +
                        ChatColor.AQUA + "https://join.example" + ChatColor.RED + "から参加申請をしてください！\n\n" +
                        ChatColor.RED + "> You are not verified.\n" +
                        ChatColor.RED + "You must apply at " + ChatColor.AQUA + "https://join.example" + ChatColor.RED + "."
                );
            } else if (JoinCheckerManager.allowYT && !JoinCheckerManager.allowNoob) { // allowYT is true but allowNoob is false
                if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                    String name = MojangAPI.getName(e.getUniqueId());
                    JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                        Player staff = Bukkit.getPlayer(u);
                        if (staff == null) return;
                        staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + name + " (UUID: " + player.getUniqueId() + ") が"+ "SponsorChecker未登録で参加しようとしました。");
                    });
                }
                // Boolean.getBoolean reads a JVM system property and is true only when it is set
                // to "true", ignoring case, so the second message is the default.
                if (Boolean.getBoolean("xyz.torvalia.joinChecker.altChannel")) {
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                            ChatColor.RED + "> 現在、ほしのチャンネルのメンバーのみの参加が可能になっています。\n\n" +
                                    "メンバーのなり方についてはこちらをご覧ください:\n" +
                                    "https://www.youtube.com/channel/UC0000000000000000000000/join");
                } else {
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                            ChatColor.RED + "> 現在、そらまめチャンネルのメンバーのみの参加が可能になっています。\n\n" +
                                    "メンバーのなり方についてはこちらをご覧ください:\n" +
                                    "https://youtube.com/c/examplechannel/join");
                }
            } else {
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> [2] サーバーは満員です。");
            }
        }, 6000).startAwait();
        // end is called again here, so the logged figure covers the whole handler, including the
        // Watchdog wait.
        performance.end();
        if (JoinCheckerManager.debug) Log.info("End of event: " + performance.toString());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Runs 2400 ticks later, two minutes at 20 ticks per second. If the player is still online
        // their UUID goes into joined; otherwise the task cancels itself without recording.
        BukkitRunnable br = new BukkitRunnable() {
            @Override
            public void run() {
                if (!e.getPlayer().isOnline()) { cancel(); return; }
                JoinCheckerManager.joined.add(e.getPlayer().getUniqueId());
            }
        };
        br.runTaskLater(this, 2400L);
        // joinedThisGame gets every joiner with no time limit, which the allowRejoin flag in the
        // login check uses.
        joinedThisGame.add(e.getPlayer().getUniqueId());
        joinTimers.add(e.getPlayer().getUniqueId(), br);
        // The old cached rank is dropped on every join, so the cache is only filled again by a
        // fresh lookup below.
        SqlUtils.cachedRank.remove(e.getPlayer().getUniqueId());
        if (JoinCheckerManager.lobby) {
            // The lookup is queued and the callback runs when it finishes. The result, null
            // included, is cached until 43200000 ms (12 hours) from now.
            SqlUtils.getRank(e.getPlayer().getUniqueId()).then(rank -> {
                SqlUtils.cachedRank.add(e.getPlayer().getUniqueId(), new DataCache<>(rank, System.currentTimeMillis() + 43200000));
                if (rank != null) {
                    // The plugin message and the player changes are scheduled onto the main thread
                    // with runTask instead of being made directly in the callback.
                    Bukkit.getScheduler().runTask(this, () -> send(e.getPlayer(), PREFIX, e.getPlayer().getUniqueId().toString(), rank.rawPrefix));
                    Team playerTeam = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("player");
                    if (playerTeam == null) playerTeam = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("player");
                    playerTeam.removeEntry(e.getPlayer().getName());
                    // One team per rank, named after its ordinal; ordinal 2 gives "2team". The
                    // player is first removed from the "player" team so that they sit in only one
                    // of these teams.
                    Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam(rank.ordinal() + "team");
                    if (team == null) team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam(rank.ordinal() + "team");
                    team.addEntry(e.getPlayer().getName());
                    team.setPrefix(rank.getPrefix());
                    Bukkit.getScheduler().runTask(this, () -> {
                        e.getPlayer().setPlayerListName(rank.getPrefix() + e.getPlayer().getName());
                        e.getPlayer().setAllowFlight(true);
                    });
                } else {
                    // Players without a rank are still sent a message, with the literal text
                    // "null", and they join the "player" team with a gray list name and flight
                    // off.
                    Bukkit.getScheduler().runTask(this, () -> { send(e.getPlayer(), PREFIX, e.getPlayer().getUniqueId().toString(), "null"); });
                    Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("player");
                    if (team == null) team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("player");
                    team.addEntry(e.getPlayer().getName());
                    Bukkit.getScheduler().runTask(this, () -> {
                        e.getPlayer().setPlayerListName(ChatColor.GRAY + e.getPlayer().getName());
                        e.getPlayer().setAllowFlight(false);
                    });
                }
                return null;
            }).queue();
        }
    }

    /**
     * The payload holds two writeUTF strings in order, the subchannel (a UUID string at the call
     * sites) and then the message. writeUTF throws for a string longer than 65535 encoded bytes,
     * and that exception is swallowed here.
     */
    public static void send(Player p, String tag, String subchannel, String message) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);

        try {
            out.writeUTF(subchannel);
            out.writeUTF(message);
        } catch (IOException ignore) {
        }

        if (JoinCheckerManager.debug) Log.debug("Sending " + tag + " with Player: '" + p.getName() + "', SC: '" + subchannel + "', and message: '" + message + "'");
        // Sending needs the outgoing channel that onEnable registers for PREFIX.
        p.sendPluginMessage(JoinChecker.getInstance(), tag, b.toByteArray());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent e) {
        // At HIGHEST priority this handler runs after lower-priority listeners, so their
        // cancellations are respected. Outside lobby mode chat is left untouched.
        if (e.isCancelled()) return;
        if (!JoinCheckerManager.lobby) return;
        // complete() waits for the rank on the async chat thread and does not use the cachedRank
        // filled at join.
        SponsorRank rank = SqlUtils.getRank(e.getPlayer().getUniqueId()).complete();
        // The original message is cancelled and rebuilt with the rank prefix for each recipient
        // and for the console.
        e.setCancelled(true);
        e.getRecipients().forEach(player -> player.sendMessage((rank == null ? "" : rank.getPrefix()) + e.getPlayer().getName() + ChatColor.GREEN + ": " + ChatColor.WHITE + e.getMessage()));
        Bukkit.getConsoleSender().sendMessage((rank == null ? "" : rank.getPrefix()) + e.getPlayer().getName() + ChatColor.GREEN + ": " + ChatColor.WHITE + e.getMessage());

    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Cancelling the pending timer means a player who leaves before 2400 ticks is never added
        // to joined.
        BukkitRunnable bukkitRunnable = joinTimers.remove(e.getPlayer().getUniqueId());
        if (bukkitRunnable != null) bukkitRunnable.cancel();
    }
}
