/*
 * Deletes a player's SubChecker database entry, given a name. An exact match with an online
 * player's name gives the UUID at once. Otherwise the async task asks the Mojang API for it, and
 * the SQL removal always runs off the main thread.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(name = "removesub", usage = "/jr removesub <プレイヤー>", description = "プレイヤーのSubChecker登録を削除します。")
public class RemoveSubCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "/jr removesub <プレイヤー> " + ChatColor.GRAY + "- " + ChatColor.YELLOW + "プレイヤーのSubChecker登録を削除します。");
            return;
        }
        // The one-element array lets the anonymous runnable fill in the UUID later, because a
        // captured local variable must be effectively final.
        UUID[] target = new UUID[] { null };
        Player onlinePlayer = Bukkit.getPlayerExact(args[0]);
        if (onlinePlayer != null) {
            target[0] = onlinePlayer.getUniqueId();
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                // Only names with no exact online match reach the Mojang lookup. A
                // RuntimeException from that lookup ends the task with a not-found message, before
                // any database call.
                if (target[0] == null) {
                    try {
                        target[0] = MojangAPI.getUniqueId(args[0]);
                    } catch (RuntimeException e) {
                        sender.sendMessage(ChatColor.RED + "プレイヤーが見つかりません。");
                        return;
                    }
                }
                SqlUtils.removeSubCheckerEntry(target[0]);
                sender.sendMessage(ChatColor.GREEN + "プレイヤーをSubCheckerから削除しました。");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
