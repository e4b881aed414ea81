/*
 * Defines the sponsor and staff ranks. Each has a rank name to match against, a colored chat
 * prefix and a raw prefix written with & color codes. getByName maps a name to its rank and falls
 * back to ADMIN. The MODERATOR prefix is read from the plugin config when the enum is first
 * loaded, so JoinChecker.getManager() must already return a manager whose config is ready.
 */
package xyz.torvalia.joinChecker.utils;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ICollectionList;
import util.Validate;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.tomeito_api.utils.Log;

public enum SponsorRank {
    /**
     * ADMIN and MODERATOR share an empty rank name, and getByName("") returns ADMIN because it is
     * listed first.
     */
    ADMIN("", ChatColor.RED + "[ADMIN] ", "&c[ADMIN]"),
    MODERATOR(
            "",
            ChatColor.translateAlternateColorCodes('&', JoinChecker.getManager().getConfig().getString("moderatorPrefix", ChatColor.DARK_GREEN + "[MOD] ")),
            "&2[MOD]"
    ),
    HYPERSAND("Crousand", ChatColor.YELLOW + "[Crousand] ", "&e[Crousand]"),
    HYPERMVP_PLUS_PLUS_PLUS("HYPERMVP+++", ChatColor.AQUA + "[HyperMVP+++] ", "&b[HyperMVP+++]"),
    MVP_PLUS_PLUS("MVP++", ChatColor.GOLD + "[MVP++] ", "&6[MVP++]"),
    MVP_PLUS("MVP+", ChatColor.LIGHT_PURPLE + "[MVP+] ", "&d[MVP+]"),
    MVP("MVP", ChatColor.DARK_PURPLE + "[MVP] ", "&5[MVP]"),
    VIP_PLUS("VIP+", ChatColor.GREEN + "[VIP" + ChatColor.GOLD + "+" + ChatColor.GREEN + "] ", "&a[VIP&6+&a]"),
    VIP("VIP", ChatColor.GREEN + "[VIP] ", "&a[VIP]");

    private final String rankName;
    private final String prefix;
    public final String rawPrefix;

    SponsorRank(String name, String prefix, String rawPrefix) {
        // Both prefixes are limited to 16 characters, with each color code counting as two;
        // VIP_PLUS's colored prefix, for example, comes to 13.
        Validate.isTrue(rawPrefix.length() <= 16, "rawPrefix '" + rawPrefix + "' cannot be longer than 16 characters");
        Validate.isTrue(prefix.length() <= 16, "prefix '" + prefix + "' cannot be longer than 16 characters");
        this.rankName = name;
        this.prefix = prefix;
        this.rawPrefix = rawPrefix;
    }

    public String getRankName() {
        return rankName;
    }

    public String getPrefix() {
        return prefix;
    }

    @NotNull
    public static SponsorRank getByName(@Nullable String name) {
        if (name == null) return SponsorRank.ADMIN;
        // Picks the first rank, in declaration order, whose rank name equals the given name
        // exactly.
        SponsorRank r = ICollectionList.asList(values()).filter(rank -> rank.getRankName().equals(name)).first();
        if (r == null) return SponsorRank.ADMIN;
        return r;
    }

    static {
        Log.info("SponsorRank is now initialized.");
    }
}
