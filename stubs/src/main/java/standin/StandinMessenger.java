// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Takes the channel registrations; no client here sends plugin messages, so nothing is kept.
 */
class StandinMessenger implements Messenger {
    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
    }
}
