/*
 * Supplies tab completions for the jr command to operators only. The first argument completes from
 * a fixed list of subcommands. Later arguments complete from online player names, numbers or mod
 * actions, depending on the subcommand. All matching goes through filterArgsList, which compares
 * case-insensitively after stripping any namespace prefix.
 */
package xyz.torvalia.joinChecker;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;

import util.CollectionList;
import util.ICollectionList;

import xyz.torvalia.joinChecker.utils.Utils;

public class TabCompletion implements TabCompleter {
    private static final CollectionList<String> commands = new CollectionList<>(new String[]{
            "open", "close", "count", "info", "add", "close2", "remove", "log", "reset", "r", "youtube", "listenersLimit", "listener", "ban", "discord", "version", "whitelist", "reload", "rl", "sub", "limit", "chusen", "hidelog", "reban", "baninfo", "mod", "kick", "setreason", "updatereason", "delban", "deleteban", "confirm"
    });

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.isOp()) return Collections.emptyList();
        // Empty result returned for any argument shape not handled below.
        List<String> list = Collections.emptyList();
        // With no arguments the full subcommand list is returned unfiltered.
        if (args.length == 0) return commands;
        if (args.length == 1) return filterArgsList(commands, args[0]);
        if (args.length == 2) {
            if ("count".equals(args[0])) return filterArgsList(Utils.create100List(), args[1]);
            if ("add".equals(args[0])) return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            if ("remove".equals(args[0])) return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            if ("ban".equals(args[0])) return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            if ("kick".equals(args[0])) return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            if ("mod".equals(args[0])) return filterArgsList(CollectionList.of("add", "remove", "list"), args[1]);
            // Unlike the checks above, these are prefix tests on the subcommand name, so any first
            // argument that begins it, such as "l" or "listener", also gets numbers. The checks
            // run in order and the first match wins.
            if ("listenersLimit".startsWith(args[0])) return filterArgsList(Utils.create100List(), args[1]);
            if ("chusen".startsWith(args[0])) return filterArgsList(Utils.create100List(), args[1]);
            return list;
        }
        // For mod add or mod remove, the third argument completes from online player names.
        if (args.length == 3 && "mod".equals(args[0]) && ("add".equals(args[1]) || "remove".equals(args[1]))) return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[2]);
        return list;
    }

    private ICollectionList<String> filterArgsList(CollectionList<String> list, String s) {
        // Both sides are lowercased, and the greedy regex keeps only the text after the last
        // colon. So typing "x:Op" becomes "op", which is a prefix of "open" and matches it.
        return list.filter(name -> name.toLowerCase().replaceAll(".*:(.*)", "$1").startsWith(s.toLowerCase().replaceAll(".*:(.*)", "$1")));
    }
}
