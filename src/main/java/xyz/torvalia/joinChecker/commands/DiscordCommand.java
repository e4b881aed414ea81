/*
 * Op subcommand that flips JoinCheckerManager.allowDiscord and reports the new state. When
 * allowNoob is on, it first runs ListenerCommand with the same sender and arguments.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "discord",
        usage = "/jr discord",
        description = "Discordユーザーを参加できるようにします。"
)
public class DiscordCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (JoinCheckerManager.allowNoob) {
            // Runs before the toggle below, so ListenerCommand still sees allowDiscord at its old
            // value.
            new ListenerCommand().onCommand(sender, args);
        }
        // A toggle, not a set; the message reflects the value after flipping.
        JoinCheckerManager.allowDiscord = !JoinCheckerManager.allowDiscord;
        sender.sendMessage(ChatColor.YELLOW + "> Discordユーザーを" + (JoinCheckerManager.allowDiscord ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.YELLOW + "しました。");
    }
}
