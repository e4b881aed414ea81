/*
 * Holds one immutable ban record and works out from it whether the ban is still in force. The
 * expiry is compared with System.currentTimeMillis, so it is in epoch milliseconds.
 */
package xyz.torvalia.joinChecker.utils;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BanInfo {
    public final int id;
    @NotNull
    public final UUID uuid;
    @Nullable
    public final UUID executor;
    @Nullable
    public final String reason;
    public final long timestamp;
    /**
     * A value of zero or below means the ban has no expiry.
     */
    public final long expiresAt;
    @Nullable
    public final UUID unbanner;
    public final boolean unbanned;

    public BanInfo(
            int id,
            @NotNull UUID uuid,
            @Nullable UUID executor,
            @Nullable String reason,
            long timestamp,
            long expiresAt,
            @Nullable UUID unbanner,
            boolean unbanned
    ) {
        this.id = id;
        this.uuid = uuid;
        this.executor = executor;
        this.reason = reason;
        this.timestamp = timestamp;
        this.expiresAt = expiresAt;
        this.unbanner = unbanner;
        this.unbanned = unbanned;
    }

    public boolean isExpired() {
        // For example, expiresAt 1000 with the clock at 2000 is expired, while expiresAt 0 never
        // is.
        return expiresAt > 0 && expiresAt <= System.currentTimeMillis();
    }

    public boolean isUnbanned() {
        // A ban counts as lifted either when its expiry has passed or when the unbanned flag is
        // set, even if unbanner is null.
        return isExpired() || unbanned;
    }

    @Override
    public String toString() {
        return "BanInfo{" +
                "id=" + id +
                ", uuid=" + uuid +
                ", executor=" + executor +
                ", reason='" + reason + '\'' +
                ", timestamp=" + timestamp +
                ", expiresAt=" + expiresAt +
                ", unbanner=" + unbanner +
                ", unbanned=" + unbanned +
                '}';
    }
}
