/*
 * One shared listener decodes each plugin message as two length-prefixed writeUTF strings, the
 * subchannel and then the body. It logs both strings together with the channel and the sender's
 * name.
 */
package xyz.torvalia.tomeito_api.messaging;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

import xyz.torvalia.tomeito_api.utils.Log;

/**
 * Logs incoming plugin messages made of two writeUTF strings: a subchannel, then a message.
 */
public class PluginChannelListener implements PluginMessageListener {
    public static final PluginChannelListener pcl = new PluginChannelListener();

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // A message too short for both strings throws EOFException, which is an IOException, so it
        // is logged as a warning instead of propagating. Bytes after the second string are
        // ignored.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            String subchannel = in.readUTF();
            String body = in.readUTF();
            Log.info("Received plugin message on " + channel + " from " + player.getName() + ": subchannel '" + subchannel + "', message '" + body + "'");
        } catch (IOException e) {
            Log.warn("Could not read plugin message on " + channel + " from " + player.getName() + ": " + e);
        }
    }
}
