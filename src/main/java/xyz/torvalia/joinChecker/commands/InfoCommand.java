/*
 * Prints a read-only status report of the join rules to the sender, one gold-key and yellow-value
 * line per setting built by getKV, with booleans shown as はい or いいえ by convertBoolean. Every value
 * is read from JoinCheckerManager's static fields or from live Bukkit state at the moment the
 * command runs, and nothing is changed.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "info",
        usage = "/jr info",
        description = "サーバー情報を表示します。"
)
public class InfoCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        sender.sendMessage(getKV("全体のサーバー人数", Utils.getOnlinePlayers().size() + "人"));
        sender.sendMessage(getKV("サーバー開放", convertBoolean(JoinCheckerManager.isServerOpen)));
        // The bracketed figures are extras allowed beyond maximumPlayers: both through lists
        // combined and the operator count. For example, two temporary entries, one permanent entry
        // and three operators show +3 and +3.
        sender.sendMessage(getKV("全体の参加上限", JoinCheckerManager.maximumPlayers + "人 " + ChatColor.GRAY + "(スルーリスト: +" + (JoinCheckerManager.throughList.size() + JoinCheckerManager.permanentThroughList.size()) + "人、OP: +" + Bukkit.getOperators().size() + "人)"));
        sender.sendMessage(getKV("スルーリスト(" + JoinCheckerManager.throughList.size() + "人)", JoinChecker.getManager().getAllNames().join(", ")));
        sender.sendMessage(getKV("削除不可能なスルーリスト(" + JoinCheckerManager.permanentThroughList.size() + "人)", JoinCheckerManager.permanentThroughList.valuesList().join(", ")));
        sender.sendMessage(getKV("YouTubeスポンサーの参加を許可", convertBoolean(JoinCheckerManager.allowYT)));
        sender.sendMessage(getKV("連戦を許可", convertBoolean(JoinCheckerManager.oneMoreGame)));
        sender.sendMessage(getKV("Discordで登録したプレイヤーの参加を許可", convertBoolean(JoinCheckerManager.allowDiscord)));
        sender.sendMessage(getKV("リスナーの参加を許可", convertBoolean(JoinCheckerManager.allowNoob)));
        // A normalPlayersLimit of -1 is shown as disabled. Otherwise the online non-operator
        // players are counted against it, for example 7 / 10.
        sender.sendMessage(getKV("リスナーの参加上限", JoinCheckerManager.normalPlayersLimit == -1 ? "無効" : (Utils.getOnlinePlayers().filter(p -> !p.isOp()).size() + " / " + JoinCheckerManager.normalPlayersLimit + "人")));
        sender.sendMessage(getKV("ホワイトリスト", convertBoolean(JoinCheckerManager.whitelist)));
        sender.sendMessage(getKV("YouTubeチャンネル登録者を許可", convertBoolean(JoinCheckerManager.allowSubs)));
        //noinspection ConstantConditions
        sender.sendMessage(getKV("スポンサープレイヤー上限", JoinCheckerManager.qualified.map(Bukkit::getPlayer).filter(Objects::nonNull).size() + " / " + JoinCheckerManager.sponsorsLimit + "人"));
        sender.sendMessage(getKV("途中参加", convertBoolean(JoinCheckerManager.allowRejoin)));
    }

    public String getKV(String key, String value) {
        return ChatColor.GOLD + "> " + key + ChatColor.GRAY + ": " + ChatColor.YELLOW + value;
    }

    public String convertBoolean(boolean b) {
        return b ? "はい" : "いいえ";
    }
}
