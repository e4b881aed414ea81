package xyz.torvalia.tomeito_api.sounds;

/**
 * Sound constants whose names differ between server versions.
 */
public final class Sound {
    /**
     * Resolved once, when the class loads. If none of the names exists, loading this class fails.
     */
    public static final org.bukkit.Sound BLOCK_NOTE_PLING = find("BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_PLING", "NOTE_PLING");

    private Sound() {
    }

    // The first of the names that exists on this server; if none does, valueOf of the last one throws.
    private static org.bukkit.Sound find(String... names) {
        for (String name : names) {
            // Scanning values() avoids the exception valueOf throws for an unknown name.
            for (org.bukkit.Sound sound : org.bukkit.Sound.values()) {
                if (sound.name().equals(name)) return sound;
            }
        }
        return org.bukkit.Sound.valueOf(names[names.length - 1]);
    }
}
