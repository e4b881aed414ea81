/*
 * Shows ban records in one of two ways: for a player name, one summary line per ban; for a numeric
 * Ban ID, a detailed view with names resolved from UUIDs. All lookups block inside an async task.
 * The footer is padded to follow the length of the argument shown in the header, and genTags
 * builds the status tags that BanListCommand also uses.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

import util.CollectionList;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "baninfo",
        usage = "/jr baninfo <Ban ID / Player>",
        description = "BAN情報を表示します。"
)
public class BanInfoCommand implements SubCommandExecutor {
    public void onCommand(@NotNull CommandSender sender, final String[] args) {
        new BukkitRunnable() {
            public void run() {
                if (Utils.modCheck(sender)) return;
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID / Player)");
                    return;
                }
                String padding = "";
                // Any argument that TypeUtil.isInt rejects is treated as a player name; otherwise
                // it is a Ban ID.
                if (!TypeUtil.isInt(args[0])) {
                    sender.sendMessage(ChatColor.BLUE + "> BAN情報を取得中です...");
                    UUID uuid;
                    try {
                        uuid = MojangAPI.getUniqueId(args[0]);
                        // A null UUID is turned into an exception so the same catch reports both
                        // failed and empty lookups.
                        if (uuid == null) throw new NullPointerException();
                    } catch (RuntimeException e) {
                        sender.sendMessage(ChatColor.RED + "> プレイヤーが見つかりません。");
                        return;
                    }
                    // If the player has no bans, only the header and footer are printed.
                    CollectionList<BanInfo> infos = SqlUtils.getBans(uuid).complete();
                    sender.sendMessage(ChatColor.GOLD + "> ========== " + ChatColor.RED + args[0] + ChatColor.GOLD + "の情報 ========== <");
                    // One '=' per character of the name, e.g. "Steve" adds "=====", so the footer
                    // grows with the header.
                    padding += args[0].replaceAll(".", "=");
                    infos.forEach(info -> {
                        sender.sendMessage(ChatColor.YELLOW + " - ID: " + ChatColor.RED + info.id + ChatColor.YELLOW + ", 理由: " + ChatColor.RED + info.reason + ChatColor.YELLOW + " " + genTags(info));
                    });
                } else {
                    int id = Integer.parseInt(args[0]);
                    sender.sendMessage(ChatColor.BLUE + "> BAN情報を取得中です...");
                    BanInfo info = SqlUtils.getBan(id).complete();
                    if (info == null) {
                        sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                        return;
                    }
                    // Each UUID is resolved with a separate Mojang lookup. Console bans store a
                    // null executor, which is shown as "不明".
                    String name = MojangAPI.getName(info.uuid);
                    String executor = info.executor == null ? "不明" : MojangAPI.getName(info.executor);
                    String unbanner = info.unbanner == null ? "不明" : MojangAPI.getName(info.unbanner);
                    sender.sendMessage(ChatColor.GOLD + "> ========== Ban ID " + ChatColor.RED + info.id + ChatColor.GOLD + "の情報 ========== <");
                    // Seven '=' plus one per digit, e.g. ID "12" adds nine.
                    padding += ("======="+args[0].replaceAll(".","="));
                    sender.sendMessage(ChatColor.YELLOW + " - プレイヤー名: " + ChatColor.GOLD + name);
                    sender.sendMessage(ChatColor.YELLOW + " - 理由: " + ChatColor.RED + (info.reason == null ? "不明" : ChatColor.translateAlternateColorCodes('&', info.reason)));
                    sender.sendMessage(ChatColor.YELLOW + " - BANを実行した人: " + ChatColor.GOLD + executor);
                    sender.sendMessage(ChatColor.YELLOW + " - BANを実行した時刻: " + ChatColor.LIGHT_PURPLE + Utils.timestampToDate(info.timestamp));
                    // For a timed ban it shows the end date and the time remaining from now.
                    sender.sendMessage(ChatColor.YELLOW + " - BANが解除される時刻: " + (info.expiresAt == -1 ? ChatColor.RED + "無期限" : (ChatColor.LIGHT_PURPLE + Utils.timestampToDate(info.expiresAt) + " (あと" + Utils.timestampToDay(info.expiresAt - System.currentTimeMillis()) + ")")));
                    // This line uses isUnbanned(), while the next one reads the unbanned field
                    // directly, which covers manual unbans only.
                    sender.sendMessage(ChatColor.YELLOW + " - すでに期限切れ/解除されている: " + ChatColor.GREEN + (info.isUnbanned() ? "はい" : "いいえ"));
                    sender.sendMessage(ChatColor.YELLOW + " - 手動で解除されたBAN: " + ChatColor.GREEN + (info.unbanned ? "はい" : "いいえ"));
                    if (info.unbanned) sender.sendMessage(ChatColor.YELLOW + " - BANを解除したプレイヤー: " + ChatColor.GOLD + unbanner);
                }
                sender.sendMessage(ChatColor.GOLD + "> =========================" + padding + " <");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }

    /**
     * Builds a bracketed tag list. -1 gives "無期限"; otherwise a ban that is not yet expired gets
     * its remaining time. Expired and manually unbanned bans add their own tags, so a manually
     * lifted timed ban can show, for example, "[あと…, 手動でBAN解除済み]".
     */
    public static String genTags(BanInfo info) {
        CollectionList<String> list = new CollectionList<>();
        if (info.expiresAt == -1) list.add("無期限");
        else if (!info.isExpired()) list.add("あと" + Utils.timestampToDay(info.expiresAt - System.currentTimeMillis()));
        if (info.isExpired()) list.add("期限切れ");
        if (info.unbanned) list.add("手動でBAN解除済み");
        return "[" + list.join(", ") + "]";
    }
}
