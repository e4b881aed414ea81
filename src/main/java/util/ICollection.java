/*
 * A Map with chaining helpers. add mirrors put, filter and map return new collections, and
 * keysList and valuesList give keys or values as indexable lists.
 */
package util;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface ICollection<K, V> extends Map<K, V> {
    V add(K key, V value);

    @NotNull
    CollectionList<V> valuesList();

    @NotNull
    CollectionList<K> keysList();

    /**
     * Keeps the entries whose value passes the filter.
     */
    @NotNull
    ICollection<K, V> filter(@NotNull Function<V, Boolean> filter);

    @NotNull
    <NK, NV> ICollection<NK, NV> map(@NotNull BiFunction<K, V, NK> keyFunction, @NotNull BiFunction<K, V, NV> valueFunction);

    /**
     * The action gets each key together with its index in keysList().
     */
    void foreachKeys(@NotNull BiConsumer<K, Integer> action);
}
