/*
 * Starts deleting a ban by numeric ID without deleting it yet. Work runs in a Bukkit async task:
 * it checks the sender, validates the ID, loads the ban with SqlUtils.getBan and resolves the
 * player name through MojangAPI. It shows the details and hands the deletion to
 * JoinCheckerManager.pushAction. ConfirmCommand later runs the pending action, which deletes the
 * row, notifies online operators and sends a webhook.
 */
package xyz.torvalia.joinChecker.commands;

import java.awt.Color;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.api.v1_8_R1.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.libs.sql.options.FindOptions;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "deleteban",
        usage = "/jr deleteban <Ban ID>",
        description = "指定したIDに関連付けられているBANを§c削除§bします。",
        alias = "delban"
)
public class DeleteBanCommand implements SubCommandExecutor {
    @Override
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        // The lookup and name resolution run off the main server thread, inside
        // runTaskAsynchronously.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A true result from modCheck ends the command before anything is read or sent.
                if (Utils.modCheck(sender)) {
                    return;
                }
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID)");
                } else {
                    // TypeUtil.isInt is tested first so parseInt below gets no invalid input;
                    // failure prints usage.
                    if (!TypeUtil.isInt(args[0])) {
                        sender.sendMessage(ChatColor.RED + "> /jr deleteban <Ban ID>");
                        return;
                    }
                    int id = Integer.parseInt(args[0]);
                    // complete() waits for the result on this async thread; null means no ban has
                    // that ID.
                    BanInfo info = SqlUtils.getBan(id).complete();
                    if (info == null) {
                        sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                        return;
                    }
                    // Resolved once here; the deferred action reuses this name, so later messages
                    // show the name at request time.
                    String name = MojangAPI.getName(info.uuid);
                    sender.sendMessage(ChatColor.GOLD + "> 本当に" + ChatColor.RED + name + ChatColor.GOLD + "のBANを削除しますか？");
                    sender.sendMessage(ChatColor.GOLD + "> BAN理由: " + ChatColor.RED + info.reason);
                    // An expiresAt of -1 marks a ban with no end and skips the line; so does an
                    // end already past.
                    if (info.expiresAt != -1 && info.expiresAt > System.currentTimeMillis()) {
                        // Remaining milliseconds go to timestampToDay; a ban ending two days from
                        // now passes 172800000.
                        sender.sendMessage(ChatColor.GOLD + "> 期限切れまで: " + Utils.timestampToDay(info.expiresAt - System.currentTimeMillis()));
                    }
                    // The lambda captures id, info and name now, while remaining time in its
                    // messages is recomputed whenever it runs.
                    JoinCheckerManager.pushAction(sender, () -> {
                        // Deletes rows of JoinCheckerManager.bans whose id column equals the given
                        // ID; queue() at the end submits the operation.
                        JoinCheckerManager.bans.delete(new FindOptions.Builder()
                                .addWhere("id", id).build()
                        ).thenDo(list -> {
                            // Runs once the delete completes, telling every online operator who
                            // removed which ban and why.
                            Utils.getOnlineOperators().forEach(player -> {
                                player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + sender.getName() + "が" + ChatColor.RED + name + ChatColor.GREEN + " (ID=" + id + ")のBAN情報を削除しました。");
                                player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.AQUA + "BAN理由: " + ChatColor.GOLD + info.reason);
                                if (info.expiresAt != -1 && info.expiresAt > System.currentTimeMillis()) {
                                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.AQUA + "期限切れまで: " + ChatColor.GOLD + Utils.timestampToDay(info.expiresAt - System.currentTimeMillis()));
                                }
                            });
                            Utils.sendWebhook("`" + sender.getName() + "`が`" + name + "`のBANを削除しました。",
                                    Arrays.asList(
                                            "ID: `" + info.id + "`",
                                            "BAN理由: `" + info.reason + "`",
                                            "期限切れまで: `" + (info.expiresAt == -1 ? "N/A" : Utils.timestampToDay(info.expiresAt - System.currentTimeMillis())) + "`"
                                    ),
                                    Color.RED,
                                    !sender.isOp()
                            );
                        }).queue();
                    });
                }
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
