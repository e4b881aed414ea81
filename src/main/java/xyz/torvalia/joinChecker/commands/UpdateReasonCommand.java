/*
 * Changes the reason stored on an existing ban, off the main server thread. The handler checks the
 * sender with Utils.modCheck and validates that the first argument is an integer ID. It then loads
 * the ban, writes a copy carrying the new reason through SqlUtils.upsertBan, and reports the old
 * and new reasons to online operators and to Utils.sendWebhook. Each database call is awaited with
 * complete() inside the async task.
 */
package xyz.torvalia.joinChecker.commands;

import java.awt.Color;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

import util.ICollectionList;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "updatereason",
        usage = "/jr setreason <Ban ID> <新しいBan理由>",
        description = "指定したIDに関連付けられているBanの理由を変更します。",
        alias = "setreason"
)
public class UpdateReasonCommand implements SubCommandExecutor {
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        // All work runs in an asynchronous Bukkit task, so the SQL calls awaited with complete()
        // do not hold up the main server thread.
        new BukkitRunnable() {
            public void run() {
                if (Utils.modCheck(sender)) return;

                // Two arguments are required: the ID and at least one word of reason.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID, 新しいBan理由)");
                    return;
                }
                if (!TypeUtil.isInt(args[0])) {
                    sender.sendMessage(ChatColor.RED + "> /jr setreason <Ban ID> <新しいBan理由>");
                    return;
                }
                // Drops the ID and joins the remaining arguments with spaces, so args ["12",
                // "spam", "bot"] give reason "spam bot" for ID 12.
                String reason = ICollectionList.asList(args).thenShift().join(" ");
                int id = Integer.parseInt(args[0]);
                BanInfo info = SqlUtils.getBan(id).complete();
                // A null result means no ban with that ID exists, and nothing is written then.
                if (info == null) {
                    sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                    return;
                }
                // Every field but the reason is copied from the stored ban, so the target, the
                // times and the unban state stay as they were.
                BanInfo newInfo = new BanInfo(
                        info.id, info.uuid,
                        info.executor, reason,
                        info.timestamp, info.expiresAt,
                        info.unbanner, info.unbanned
                );
                // The ID returned by the upsert is what operators see, while the webhook below
                // uses the original info.id.
                int newId = SqlUtils.upsertBan(newInfo).complete();
                String name = MojangAPI.getName(info.uuid);
                Utils.getOnlineOperators().forEach(player -> {
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + sender.getName() + "が" + ChatColor.RED + name + ChatColor.GREEN + " (ID=" + newId + ")のBANを理由を変更しました。");
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.AQUA + "古い理由: " + ChatColor.GOLD + info.reason);
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.AQUA + "新しい理由: " + ChatColor.GOLD + reason);
                });
                Utils.sendWebhook(
                        "`" + sender.getName() + "`が`" + name + "`のBANの理由を変更しました。",
                        Arrays.asList("ID: `" + info.id + "`", "古い理由: `" + info.reason + "`", "新しい理由: `" + reason + "`"),
                        Color.YELLOW,
                        !sender.isOp()
                );
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
