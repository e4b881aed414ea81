// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Keeps the outgoing channel registrations; no client here sends plugin messages, so incoming
 * ones are not kept.
 */
class StandinMessenger implements Messenger {
    private final Set<String> outgoing = ConcurrentHashMap.newKeySet();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(plugin.getName() + " " + channel);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(plugin.getName() + " " + channel);
    }
}
