/*
 * Toggles the shared JoinCheckerManager.allowYT flag for operators and reports whether YouTube
 * sponsors are now allowed or refused.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "youtube",
        usage = "/jr youtube",
        description = "YouTubeスポンサーの参加の可否を切り替えます。"
)
public class YouTubeCommand extends OpSubCommandExecutor {
	@Override
	public void onOpCommand(CommandSender sender, String[] args) {
		if (!sender.isOp()) return;
		// When allowNoob is set, ListenerCommand's handler is run first with the same sender and
		// arguments, before allowYT is flipped.
		if (JoinCheckerManager.allowNoob) {
			new ListenerCommand().onCommand(sender, args);
		}
		JoinCheckerManager.allowYT = !JoinCheckerManager.allowYT;
		sender.sendMessage(ChatColor.YELLOW + "> YouTubeスポンサーを" + (JoinCheckerManager.allowYT ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.YELLOW + "しました。");
	}
}
