/*
 * Reverses an unban by reading a ban by its numeric ID and writing it back with the last two
 * fields reset to null and false. It then tells online operators and a webhook what happened. The
 * lookup, the write and the notices run in an async Bukkit task, so the blocking complete() calls
 * never hold up the thread that dispatched the command.
 */
package xyz.torvalia.joinChecker.commands;

import java.awt.Color;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(name = "reban", usage = "/jr reban <Ban ID>", description = "UnBanされたBANを再度Banします。")
public class ReBanCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID)");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                // Rejects IDs that are not integers, such as "abc", before Integer.parseInt could
                // throw.
                if (!TypeUtil.isInt(args[0])) {
                    sender.sendMessage(ChatColor.RED + "> /jr reban <Ban ID>");
                    return;
                }
                int id = Integer.parseInt(args[0]);
                // complete() blocks this worker thread until the lookup finishes, and a null
                // result means no ban has that ID.
                BanInfo info = SqlUtils.getBan(id).complete();
                if (info == null) {
                    sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                    return;
                }
                // Every field of the found ban is copied except the last two. UnBanCommand fills
                // those with the lifting sender's UUID and true, so this undoes that change while
                // keeping the same info.id.
                BanInfo newInfo = new BanInfo(info.id, info.uuid, info.executor, info.reason, info.timestamp,
                        info.expiresAt, null, false);
                SqlUtils.upsertBan(newInfo).complete();
                Utils.getOnlineOperators().forEach((player) -> player.sendMessage(
                        ChatColor.GREEN + "[JoinChecker] " + sender.getName() + "が" +
                        ChatColor.RED + args[0] + ChatColor.GREEN + "のBAN解除を元に戻しました。"));
                Utils.sendWebhook(
                        "`" + sender.getName() + "`が`" + args[0] + "`のBAN解除を元に戻しました。",
                        Arrays.asList("ID: `" + info.id + "`", "BAN理由: `" + info.reason + "`"),
                        Color.YELLOW, !sender.isOp());
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
