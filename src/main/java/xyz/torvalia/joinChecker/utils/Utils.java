/*
 * Shared helpers: a note sound chosen at class load to match the running server, operator and
 * moderator lookups, parsing and formatting of numbers, UUIDs, durations and dates, ban kick text,
 * a permission gate for moderator commands, and Discord webhook posts. Qualification and Discord
 * checks delegate to SqlUtils, and moderator membership comes from JoinCheckerManager.moderators,
 * so these helpers share SqlUtils' caches and blocking lookups.
 */
package xyz.torvalia.joinChecker.utils;

import java.awt.Color;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

import util.CollectionList;
import util.DiscordWebhook;
import util.ICollectionList;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.commands.BanCommand;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public final class Utils {
    /**
     * Set once by the static block below to whichever constant the server's Sound enum defines.
     */
    public static Sound BLOCK_NOTE_PLING;

    static {
        // Tries the newest name first, then the older one, and falls back to NOTE_PLING. If none
        // exists, Sound.valueOf throws and class loading fails.
        if (ICollectionList.asList(Sound.values()).map(Enum<Sound>::name).contains("BLOCK_NOTE_BLOCK_PLING")) {
            BLOCK_NOTE_PLING = Sound.valueOf("BLOCK_NOTE_BLOCK_PLING");
        } else if (ICollectionList.asList(Sound.values()).map(Enum<Sound>::name).contains("BLOCK_NOTE_PLING")) {
            BLOCK_NOTE_PLING = Sound.valueOf("BLOCK_NOTE_PLING");
        } else {
            BLOCK_NOTE_PLING = Sound.valueOf("NOTE_PLING");
        }
    }

    private Utils() {
    }

    /**
     * True only when Integer.parseInt accepts s, so null, blanks, decimals and values outside int
     * range give false.
     */
    public static boolean isInteger(String s) {
        try {
            //noinspection ResultOfMethodCallIgnored
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ignore) {
        }
        return false;
    }

    /**
     * Gets operators as CollectionList
     * @return {@code List<OfflinePlayer>}
     */
    public static CollectionList<OfflinePlayer> getOperators() {
        return new CollectionList<>(Bukkit.getOperators());
    }

    /**
     * Gets online moderators and operators
     * @return {@code Collection<Player>}
     */
    public static ICollectionList<Player> getOnlineOperators() {
        // Moderators who are offline map to null and are removed by nonNull; those who are ops
        // are left to the operators, so nobody is listed twice.
        return JoinCheckerManager.moderators.toMap().complete().keysList().map(Bukkit::getPlayer).nonNull().filter(p -> !p.isOp()).thenAddAll(TomeitoAPI.getOnlineOperators());
    }

    public static void sendMessageToOperators(String s) {
        getOnlineOperators().forEach(p -> p.sendMessage(s));
    }

    /**
     * Only players for whom the function returns true receive the message.
     */
    public static void sendMessageToOperatorsWithFilter(String s, Function<Player, Boolean> function) {
        getOnlineOperators().filter(function).forEach(p -> p.sendMessage(s));
    }

    /**
     * Gets online players as CollectionList
     * @return {@code List<Player>}
     */
    public static CollectionList<Player> getOnlinePlayers() {
        return new CollectionList<>(Bukkit.getOnlinePlayers());
    }

    public static boolean isYouTubeQualified(UUID uuid) {
        return SqlUtils.isQualified(uuid);
    }

    public static boolean containsDiscord(UUID uuid) {
        return SqlUtils.containsUUIDInDiscord(uuid);
    }

    /**
     * A limit of -1 means no cap. Otherwise there is room only while players is strictly below
     * limit, e.g. limit 20 with 20 players gives false.
     */
    public static boolean isNonFullPlayers(int limit, int players) {
        if (limit == -1) return true;
        return limit > players;
    }

    /**
     * Yields the strings "0" through "99" in order.
     */
    public static CollectionList<String> create100List() {
        CollectionList<Integer> list = new CollectionList<>();
        for (int i = 0; i < 100; i++) list.add(i);
        return list.map(i -> Integer.toString(i));
    }

    /**
     * Only IllegalArgumentException is caught, so a null s escapes as the NullPointerException
     * UUID.fromString throws for it.
     */
    public static boolean isUUID(String s) {
        try {
            UUID.fromString(s);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Splits a duration, in the units of BanCommand.DAY, HOUR and MINUTE, into days, hours and
     * minutes and drops any remainder. Days are omitted below one day, and hours only when days
     * are also zero. For example, 1 day 0 hours 5 minutes gives "1d0h5m", 2 hours 30 minutes gives
     * "2h30m", and negative input gives "0".
     */
    public static String timestampToDay(long timestamp) {
        if (timestamp < 0) return "0";
        long d = timestamp / BanCommand.DAY;
        long h = (timestamp - (d * BanCommand.DAY)) / BanCommand.HOUR;
        long m = (timestamp - (d * BanCommand.DAY + h * BanCommand.HOUR)) / BanCommand.MINUTE;
        return (d < 1 ? "" : d + "d") + (d < 1 && h < 1 ? "" : h + "h") + m + "m";
    }

    /**
     * Formats epoch millis in the default time zone as year/month/day hour:mm:ss. Calendar months
     * start at 0, hence the +1. Only minutes and seconds are zero-padded, so hour 9, minute 7,
     * second 4 prints as 9:07:04.
     */
    public static String timestampToDate(long timestamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String m = Integer.toString(calendar.get(java.util.Calendar.MINUTE));
        String s = Integer.toString(calendar.get(java.util.Calendar.SECOND));
        return calendar.get(java.util.Calendar.YEAR) + "/" + (calendar.get(java.util.Calendar.MONTH) + 1) + "/" + calendar.get(java.util.Calendar.DAY_OF_MONTH) + " " + calendar.get(java.util.Calendar.HOUR_OF_DAY) + ":"
                + (m.length() == 1 ? "0" + m : m) + ":" + (s.length() == 1 ? "0" + s : s);
    }

    @Nullable
    public static String buildKickMessage(BanInfo info) {
        return buildKickMessage(info, info.id);
    }

    /**
     * Returns null when the ban has a non-negative expiry that is already reached. Any expiresAt
     * of -1 or below is shown as permanent, without a remaining-time line. The given id is printed
     * instead of ban.id.
     */
    @Nullable
    public static String buildKickMessage(BanInfo ban, int id) {
        long expires = ban.expiresAt;
        long currentTimestamp = System.currentTimeMillis();
        if (expires >= 0 && expires <= currentTimestamp) return null;
        CollectionList<String> list = new CollectionList<>();
        boolean perm = ban.expiresAt <= -1;
        list.add(ChatColor.RED + "あなたはサーバーから" + (perm ? "永久的に" : "一時的に") + "BANされています。");
        list.add(ChatColor.GRAY + "理由: " + ChatColor.WHITE + ban.reason);
        if (!perm) list.add("");
        if (!perm) list.add(ChatColor.GRAY + "BAN解除まであと" + ChatColor.WHITE + Utils.timestampToDay(expires - currentTimestamp));
        list.add("");
        list.add(ChatColor.GRAY + "ID: " + ChatColor.WHITE + id);
        return list.join("\n");
    }

    /**
     * Returns true when the sender is refused, after telling them so. Operators pass, non-player
     * senders that are not operators are refused, and players pass only if listed in moderators.
     */
    public static boolean modCheck(CommandSender sender) {
        if (!sender.isOp()) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "> 権限がありません。");
                return true;
            }
            Player player = (Player) sender;
            if (!JoinCheckerManager.moderators.contains(player.getUniqueId()).complete()) {
                sender.sendMessage(ChatColor.RED + "> 権限がありません。");
                return true;
            }
        }
        return false;
    }

    public static void sendWebhook(String title, List<String> description, Color color, boolean mention) {
        // Joins the lines with newlines and sends them as one description.
        sendWebhook(title, ICollectionList.asList(description).join("\n"), color, mention);
    }

    /**
     * Does nothing without a configured webhookUrl. The post runs asynchronously and adds the
     * mention text only when requested and configured. An IOException is printed rather than
     * passed to the caller.
     */
    public static void sendWebhook(String title, String description, Color color, boolean mention) {
        if (JoinCheckerManager.webhookUrl == null) return;
        TomeitoAPI.runAsync(() -> {
            DiscordWebhook webhook = DiscordWebhook.of(JoinCheckerManager.webhookUrl, "JoinChecker @ " + Bukkit.getVersion(), title, description, color);
            if (mention && JoinCheckerManager.mention != null) {
                webhook.setContent(JoinCheckerManager.mention);
            }
            try {
                webhook.execute((jsonObject, httpsURLConnection) -> Log.with("JoinChecker").debug("Sending Webhook: " + jsonObject.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
