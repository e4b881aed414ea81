/*
 * Kicks an online player by exact name with an optional reason, then logs the kick, tells online
 * operators and sends a webhook. All of the work runs on a new plain Thread, and only the kick
 * itself is handed to TomeitoAPI.run rather than called from that thread.
 */
package xyz.torvalia.joinChecker.commands;

import java.awt.Color;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import util.ICollectionList;

import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.Log;

@SubCommand(
        name = "kick",
        description = "プレイヤーをキックします。",
        usage = "/jr kick <プレイヤー> <理由>"
)
public class KickCommand implements SubCommandExecutor {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        new Thread(() -> {
            // Processing stops without any reply when Utils.modCheck returns true for the sender.
            if (Utils.modCheck(sender)) return;
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "> /jr kick <プレイヤー> [理由]");
                return;
            }
            Player player = Bukkit.getPlayerExact(args[0]);
            if (player == null) {
                sender.sendMessage(ChatColor.RED + "> プレイヤーが見つかりません。");
                return;
            }
            // The reason is args after thenShift, joined with spaces. An empty or single-space
            // result is replaced by the default English message on the next line.
            String reason = ICollectionList.asList(args).thenShift().join(" ");
            if (reason.equals("") || reason.equals(" ")) reason = "You have been kicked by moderator / admin.";
            // A lambda may only capture an effectively final local, and reason can be reassigned
            // above, so this copy is what the kick, the staff messages and the webhook use.
            String finalReason = reason;
            TomeitoAPI.run(() -> player.kickPlayer(finalReason));
            Log.info(sender.getName() + " kicked " + args[0] + " for: " + reason);
            Utils.getOnlineOperators().forEach(staff -> {
                staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + sender.getName() + "が" + ChatColor.RED + args[0] + ChatColor.GREEN + "をキックしました。");
                staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "理由: " + ChatColor.YELLOW + finalReason);
            });
            Utils.sendWebhook("`" + sender.getName() + "`が`" + args[0] + "`をキックしました。", "理由: `" + finalReason + "`", Color.YELLOW, false);
        }).start();
    }
}
