/*
 * Prints one page of bans on a separate thread, using BanInfoCommand.genTags for each entry's
 * status.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

import util.CollectionList;

import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "banlist",
        usage = "/jr banlist [page]",
        description = "BAN一覧を表示します。"
)
public class BanListCommand implements SubCommandExecutor {
    public void onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        new Thread(() -> {
            if (Utils.modCheck(sender)) return;
            int page = 1;
            // A non-numeric argument keeps page 1, and 0 or a negative number is raised to 1.
            if (args.length > 0) if (TypeUtil.isInt(args[0])) page = Math.max(1, Integer.parseInt(args[0]));
            CollectionList<BanInfo> bans = SqlUtils.getBans(page).complete();
            int finalPage = page;
            sender.sendMessage(ChatColor.GOLD + "> ========== BAN一覧 (" + page + "ページ目) ========== <");
            // Entries with an index below (page − 1) × 10 are skipped, e.g. page 3 prints from
            // index 20 onward of what getBans(page) returns.
            bans.foreach((info, i) -> {
                if (i >= (finalPage * 10) - 10) {
                    sender.sendMessage(ChatColor.YELLOW + " - ID: " + ChatColor.RED + info.id + ChatColor.YELLOW + ", 理由: " + ChatColor.RED + info.reason + ChatColor.YELLOW + " " + BanInfoCommand.genTags(info));
                }
            });
            sender.sendMessage(ChatColor.GOLD + "> ====================================== <");
        }).start();
    }
}
