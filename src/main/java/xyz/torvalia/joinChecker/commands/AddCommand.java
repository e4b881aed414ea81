/*
 * Adds a player to the shared JoinCheckerManager.throughList and saves it with saveConfig. A UUID
 * argument is handled at once on the calling thread. A name is resolved by an async task that
 * queries the Mojang profile endpoint, and that task's replies go through sendMessage, which moves
 * them back to the main server thread.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.JSONObject;

import util.JSONAPI;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "add",
        usage = "/jr add <Player>",
        description = "スルーリストにプレイヤーを追加します。"
)
public class AddCommand extends OpSubCommandExecutor {
    public void onOpCommand(CommandSender sender, String[] args) {
        // With no argument the sender gets an error and the list is left unchanged.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
            return;
        }
        // The UUID path makes no network call; getName can be null for a player this server has
        // never seen, so a "<UUID:...>" label is stored instead.
        if (Utils.isUUID(args[0])) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(UUID.fromString(args[0]));
            JoinCheckerManager.throughList.add(offlinePlayer.getUniqueId(), offlinePlayer.getName() == null ? "<UUID:" + offlinePlayer.getUniqueId() + ">" : offlinePlayer.getName());
            JoinChecker.getManager().saveConfig();
            sender.sendMessage(ChatColor.GREEN + "> スルーリストにプレイヤーを追加しました。");
            return;
        }
        new BukkitRunnable() {
            public void run() {
                JSONAPI.Response<JSONObject> response = new JSONAPI(System.getProperty("xyz.torvalia.mojangApi", "https://api.mojang.com") + "/users/profiles/minecraft/" + args[0]).call(JSONObject.class);
                // Any status other than 200 is reported as "player not found", with no further
                // check of the body.
                if (response.getResponseCode() != 200) {
                    sendMessage(sender, ChatColor.RED + "プレイヤーが見つかりません。");
                    return;
                }
                JSONObject json = response.getResponse();
                // The endpoint returns the id without dashes, so it is converted to a dashed UUID
                // before being stored.
                UUID id = TomeitoAPI.uuidFromStringWithoutDashes(json.getString("id"));
                JoinCheckerManager.throughList.add(id, json.getString("name"));
                JoinChecker.getManager().saveConfig();
                sendMessage(sender, ChatColor.GREEN + "> スルーリストにプレイヤーを追加しました。");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }

    /**
     * Schedules the message with runTask so that replies from the async lookup are sent on the
     * main server thread.
     */
    public void sendMessage(CommandSender sender, String s) {
        new BukkitRunnable() {
            public void run() {
                sender.sendMessage(s);
            }
        }.runTask(JoinChecker.getInstance());
    }
}
