/*
 * Prints the plugin's build details to the sender, read from the keys version, build, date,
 * commit, github and committer held in JoinCheckerManager.version.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

@SubCommand(
        name = "version",
        usage = "/jr version",
        description = "バージョン情報を表示します。"
)
public class VersionCommand implements SubCommandExecutor {
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        sender.sendMessage(ChatColor.GREEN + "JoinChecker バージョン " + JoinCheckerManager.version.getString("version"));
        // The build number is read with getInt, unlike the other keys, and shown after a # sign.
        sender.sendMessage(ChatColor.GREEN + "ビルド: #" + JoinCheckerManager.version.getInt("build"));
        sender.sendMessage(ChatColor.GREEN + "ビルド時間: " + JoinCheckerManager.version.getString("date"));
        sender.sendMessage(ChatColor.GREEN + "コミット: " + JoinCheckerManager.version.getString("commit") + " @ " + JoinCheckerManager.version.getString("github") + " by " + JoinCheckerManager.version.getString("committer"));
    }
}
