/*
 * Lifts a ban by numeric ID. It reads the ban, rewrites it with the lifting sender's UUID and a
 * true flag, and then announces it to online operators and a webhook using the banned player's
 * name. Unlike the op-only commands, it implements SubCommandExecutor directly and leaves the
 * permission decision to Utils.modCheck. That check runs inside the async task together with the
 * argument checks.
 */
package xyz.torvalia.joinChecker.commands;

import java.awt.Color;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(name = "unban", usage = "/jr unban <Ban ID>", description = "指定したIDに関連付けられているBANを解除します。")
public class UnBanCommand implements SubCommandExecutor {
    @Override
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (Utils.modCheck(sender)) return;
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID)");
                    return;
                }
                if (!TypeUtil.isInt(args[0])) {
                    sender.sendMessage(ChatColor.RED + "> /jr unban <Ban ID>");
                    return;
                }
                int id = Integer.parseInt(args[0]);
                BanInfo info = SqlUtils.getBan(id).complete();
                if (info == null) {
                    sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                    return;
                }
                // The lifting sender's UUID is stored only when the sender is a Player, so the
                // console and other senders leave it null.
                BanInfo newInfo = new BanInfo(info.id, info.uuid, info.executor, info.reason, info.timestamp,
                        info.expiresAt, sender instanceof Player ? ((Player) sender).getUniqueId() : null, true);
                // The value returned by upsertBan is the ID shown to operators, while the webhook
                // fields still list the original info.id.
                int newId = SqlUtils.upsertBan(newInfo).complete();
                // The banned player's name is looked up from Mojang by UUID on this worker thread,
                // so the messages show a name instead of a raw UUID.
                String name = MojangAPI.getName(info.uuid);
                Utils.getOnlineOperators().forEach((player) -> player.sendMessage(
                        ChatColor.GREEN + "[JoinChecker] " + sender.getName() + "が" +
                                ChatColor.RED + name + ChatColor.GREEN + " (ID=" + newId + ")のBANを解除しました。"));
                Utils.sendWebhook(
                        "`" + sender.getName() + "`が`" + name + "`のBANを解除しました。",
                        Arrays.asList("ID: `" + info.id + "`", "BANされている理由: `" + info.reason + "`"),
                        Color.YELLOW, !sender.isOp());
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
