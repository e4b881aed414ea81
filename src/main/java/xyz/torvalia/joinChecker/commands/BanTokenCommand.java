/*
 * Bans the account behind an MCLeaks Alt Token. The token is redeemed for a player name, the name
 * is turned into a profile UUID, and if that UUID has no ban records yet the console runs the
 * normal ban subcommand with a fixed reason. The work runs on a new thread, and a RuntimeException
 * along the way is logged and reported to the sender.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.mcutil.common.PlayerProfile;
import xyz.torvalia.mcutil.mcleaks.MCLeaksAPI;
import xyz.torvalia.mcutil.mcleaks.results.MCLeaksRedeemResult;
import xyz.torvalia.mcutil.mojang.MojangAPI;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

@SubCommand(
        name = "bantoken",
        usage = "/jr bantoken <Alt Token>",
        description = "MCLeaksのAlt Tokenを使用してプレイヤーをBANします。"
)
public class BanTokenCommand implements SubCommandExecutor {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        new Thread(() -> {
            if (Utils.modCheck(sender)) return;
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "/jr bantoken <Alt Token>");
                return;
            }
            sender.sendMessage(ChatColor.GRAY + "Alt Tokenを読み込み中...");
            String token = args[0];
            try {
                // Redeeming the token yields the account name; the call blocks on this thread.
                MCLeaksAPI.Result<MCLeaksRedeemResult> res = MCLeaksAPI.redeem(token).complete();
                String name = res.getResult().getName();
                PlayerProfile profile = MojangAPI.getPlayerProfile(name, false).complete();
                // A null profile means the redeemed name has no matching account.
                if (profile == null) {
                    sender.sendMessage(ChatColor.RED + "Could not find player " + name + ".");
                    return;
                }
                UUID uuid = profile.getUniqueId();
                // Any existing record for the UUID, expired or unbanned ones included, blocks a
                // new ban. The ban goes through "jr ban" as the console, so the stored executor is
                // null.
                if (SqlUtils.getBans(uuid).complete().isEmpty())
                    TomeitoAPI.run(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "jr ban " + name + " Compromised Account (MCLeaks)"));
                else sender.sendMessage(ChatColor.GOLD + "「" + name + "」はすでにBANされているためBANされませんでした。");
            } catch (RuntimeException e) {
                // Failures in redeeming, the profile lookup or the ban query end up here.
                e.printStackTrace();
                sender.sendMessage(ChatColor.RED + "Alt情報の取得中にエラーが発生しました。");
            }
        }).start();
    }
}
