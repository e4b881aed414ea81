/*
 * A HashMap with the chaining helpers of ICollection. filter and map fill a new Collection and
 * leave this one as it is, while keysList and valuesList wrap the keys or values in a
 * CollectionList for indexed work.
 */
package util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class Collection<K, V> extends HashMap<K, V> implements ICollection<K, V> {
    public Collection() {
        super();
    }

    public Collection(@NotNull Map<? extends K, ? extends V> map) {
        super(map);
    }

    @Override
    public V add(K key, V value) {
        // Returns the value the key held before, or null if it had none or held null.
        return this.put(key, value);
    }

    @Override
    @NotNull
    public CollectionList<V> valuesList() {
        return new CollectionList<>(this.values());
    }

    @Override
    @NotNull
    public CollectionList<K> keysList() {
        return new CollectionList<>(this.keySet());
    }

    @Override
    @NotNull
    public Collection<K, V> filter(@NotNull Function<V, Boolean> filter) {
        Collection<K, V> collection = new Collection<>();
        this.forEach((key, value) -> {
            // A null from the filter throws NullPointerException when it is unboxed to boolean.
            // Kept entries keep their keys, e.g. {a=1, b=2} with v > 1 gives {b=2}.
            if (filter.apply(value)) collection.put(key, value);
        });
        return collection;
    }

    @Override
    @NotNull
    public <NK, NV> Collection<NK, NV> map(@NotNull BiFunction<K, V, NK> keyFunction, @NotNull BiFunction<K, V, NV> valueFunction) {
        Collection<NK, NV> collection = new Collection<>();
        // Both functions get every entry. When two entries give the same new key, the one HashMap
        // visits later wins, so the result can be smaller.
        this.forEach((key, value) -> collection.put(keyFunction.apply(key, value), valueFunction.apply(key, value)));
        return collection;
    }

    @Override
    public void foreachKeys(@NotNull BiConsumer<K, Integer> action) {
        this.keysList().foreach(action);
    }
}
