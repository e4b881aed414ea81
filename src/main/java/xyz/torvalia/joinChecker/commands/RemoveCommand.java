/*
 * Removes a player, given by name, from JoinCheckerManager.throughList and saves the config, but
 * refuses anyone on permanentThroughList. The name is resolved to a UUID through the Mojang
 * profile API. Its base URL can be replaced with the system property xyz.torvalia.mojangApi.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import util.JSONAPI;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(name = "remove", usage = "/jr remove <プレイヤー>", description = "プレイヤーをスルーリストから削除します。")
public class RemoveCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(@NotNull CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
            return;
        }
        // This first check compares the typed name exactly against the permanent list's values.
        // The UUID check after the lookup covers entries that this string match does not catch.
        if (JoinCheckerManager.permanentThroughList.containsValue(args[0])) {
            sender.sendMessage(ChatColor.RED + "> このプレイヤーはスルーリストから削除できません。");
            return;
        }
        JSONAPI.Response<JSONObject> response = new JSONAPI(System.getProperty("xyz.torvalia.mojangApi", "https://api.mojang.com") + "/users/profiles/minecraft/"+args[0]).call(JSONObject.class);
        // Any status other than 200 is reported as an unknown player, and nothing is removed.
        if (response.getResponseCode() != 200) {
            sender.sendMessage(ChatColor.RED + "プレイヤーが見つかりません。");
            return;
        }
        JSONObject json = response.getResponse();
        // The profile id comes back without dashes, as 32 hex characters, and is turned into a
        // UUID here for the map lookups.
        UUID uuid = TomeitoAPI.uuidFromStringWithoutDashes(json.getString("id"));
        if (JoinCheckerManager.permanentThroughList.containsKey(uuid)) {
            sender.sendMessage(ChatColor.RED + "> このプレイヤーはスルーリストから削除できません。");
            return;
        }
        JoinCheckerManager.throughList.remove(uuid);
        // Saving right after the removal writes the changed list to the config.
        JoinChecker.getManager().saveConfig();
        sender.sendMessage(ChatColor.GREEN + "> スルーリストからプレイヤーを削除しました。");
    }
}
