// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * One session of an online player; what it is sent prints as "[<name>] <text>" while online. Its
 * UUID, op status and isOnline (a player with this UUID online now, not only this session) are
 * the offline player's.
 */
class StandinPlayer extends StandinOfflinePlayer implements Player {
    private final String name;
    private volatile boolean online = true;
    private volatile String playerListName;
    private volatile boolean allowFlight = false;

    StandinPlayer(StandinServer server, String name, UUID uniqueId) {
        super(server, uniqueId);
        this.name = name;
        this.playerListName = name;
    }

    void setOffline() {
        online = false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        if (online) server.print("[" + name + "] " + message);
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    /**
     * Does nothing here; Bukkit sends the sound to the player's client.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * Prints "[<name>] plugin message <channel>: <subchannel> <message>", the payload read as two
     * writeUTF strings. A channel the plugin did not register for outgoing messages is refused.
     */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Refused with IllegalArgumentException here; Bukkit throws ChannelNotRegisteredException
        // for an unregistered channel.
        if (!((StandinMessenger) server.getMessenger()).isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException(source.getName() + " has not registered the outgoing channel " + channel);
        }
        if (!online) return;
        String payload;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            payload = in.readUTF() + " " + in.readUTF();
        } catch (IOException e) {
            payload = new String(message, StandardCharsets.UTF_8);
        }
        server.print("[" + name + "] plugin message " + channel + ": " + payload);
    }

    @Override
    public void setPlayerListName(String name) {
        this.playerListName = name;
    }

    @Override
    public String getPlayerListName() {
        return playerListName;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public String toString() {
        return "StandinPlayer{name=" + name + "}";
    }
}
