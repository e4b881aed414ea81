package util.ref;

import org.jetbrains.annotations.Nullable;

/**
 * A value that is given until its expiry time (epoch milliseconds), then null.
 */
public class DataCache<T> {
    private final T value;
    private final long expiresAt;

    public DataCache(T value, long expiresAt) {
        this.value = value;
        this.expiresAt = expiresAt;
    }

    @Nullable
    public T get() {
        // Null from expiresAt on; a stored null looks the same as an expired value.
        return System.currentTimeMillis() < expiresAt ? value : null;
    }
}
