// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * A command declared in plugin.yml; it runs through the executor and tab completer the plugin sets.
 */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, Plugin plugin) {
        super(usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /**
     * With no executor, or when it returns false, the sender gets the usage from plugin.yml.
     */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, this has no check that the plugin is enabled or the sender permitted.
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        if (!getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return false;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer == null) return Collections.emptyList();
        List<String> list = completer.onTabComplete(sender, this, alias, args);
        return list == null ? Collections.emptyList() : list;
    }
}
