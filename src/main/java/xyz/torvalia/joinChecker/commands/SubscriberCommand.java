/*
 * Flips JoinCheckerManager.allowSubs for operators and reports the new state twice, first in
 * Japanese and then in English.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(name = "sub", usage = "/jr sub", description = "チャンネル登録者を参加できるようにします。")
public class SubscriberCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        // When allowNoob is set, ListenerCommand's onCommand is called with the same sender and
        // args before allowSubs flips.
        if (JoinCheckerManager.allowNoob) new ListenerCommand().onCommand(sender, args);
        JoinCheckerManager.allowSubs = !JoinCheckerManager.allowSubs;
        sender.sendMessage(ChatColor.YELLOW + "> チャンネル登録者を"
                + (JoinCheckerManager.allowSubs ? (ChatColor.GREEN+"許可") : (ChatColor.RED+"拒否"))
                + ChatColor.YELLOW + "しました。");
        // The English line matches the toggle: "Allowed" after a flip to true, "Denied" after a
        // flip to false.
        sender.sendMessage(
                (JoinCheckerManager.allowSubs ? ChatColor.GREEN + "Allowed" : ChatColor.RED + "Denied")
                        + ChatColor.GRAY + " YouTube Channel Subscribers.");
    }
}
