// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit;

/**
 * Minecraft 1.8 sound names.
 */
public enum Sound {
    /**
     * Only NOTE_PLING here, while Bukkit 1.8 lists many sounds.
     */
    NOTE_PLING
}
