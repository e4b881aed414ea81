/*
 * Sets the sponsor join cap, JoinCheckerManager.sponsorsLimit, from the first argument when the
 * sender is an operator. Input that Utils.isInteger rejects leaves the cap unchanged and gets an
 * error; InfoCommand shows this cap against the count of online qualified players.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "limit",
        usage = "/jr limit <人数>",
        description = "スポンサーが参加できる人数を制限します。"
)
public class LimitCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
        } else {
            if (Utils.isInteger(args[0])) {
                // The value is stored exactly as typed, with no range check made here, so any
                // integer that Utils.isInteger accepts becomes the cap.
                JoinCheckerManager.sponsorsLimit = Integer.parseInt(args[0]);
                sender.sendMessage(ChatColor.GREEN + "> スポンサーの参加上限を" + args[0] + "人に設定しました。");
            } else {
                sender.sendMessage(ChatColor.RED + "> 数字を指定してください。");
            }
        }
    }
}
