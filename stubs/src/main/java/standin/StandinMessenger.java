// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Keeps the plugin channels registered; nothing here sends messages to the plugin.
 */
class StandinMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();
    private final Map<Plugin, Map<String, PluginMessageListener>> incoming = new ConcurrentHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.computeIfAbsent(plugin, p -> new ConcurrentHashMap<>()).put(channel, listener);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }

    @Override
    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return incoming.getOrDefault(plugin, Map.of()).containsKey(channel);
    }
}
