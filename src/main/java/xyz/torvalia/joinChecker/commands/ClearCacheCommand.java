/*
 * Op subcommand that empties SqlUtils.cachedRank and confirms in green to the sender.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "clearcache",
        usage = "/jr clearcache",
        description = "キャッシュされているランクデータを削除します。",
        alias = "deletecache"
)
public class ClearCacheCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // Every cached rank is dropped at once; nothing is reloaded here.
        SqlUtils.cachedRank.clear();
        sender.sendMessage(ChatColor.GREEN + "> ランクのキャッシュを削除しました。");
    }
}
