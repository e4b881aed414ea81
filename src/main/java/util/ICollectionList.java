/*
 * Adds chainable defaults to List using only get, size, add, remove and createList, so an
 * implementer supplies the storage and a factory for empty lists. filter, subList and nonNull fill
 * a fresh list. shift, thenShift, shuffle and thenAddAll change this list in place.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A List with chainable helpers; the lists it builds come from createList, so they keep the
 * implementing type.
 */
public interface ICollectionList<E> extends List<E> {
    @NotNull
    static <E> ICollectionList<E> asList(@NotNull E[] array) {
        // Arrays.asList gives a fixed-size view of the array, which is then passed to
        // CollectionList.
        return new CollectionList<>(Arrays.asList(array));
    }

    @NotNull
    static <E> ICollectionList<E> asList(@NotNull java.util.Collection<? extends E> collection) {
        return new CollectionList<>(collection);
    }

    @NotNull
    E put(@NotNull E value);

    @NotNull
    <T> ICollectionList<T> map(@NotNull Function<E, T> function);

    @NotNull
    <T> ICollectionList<T> map(@NotNull BiFunction<E, Integer, T> function);

    @NotNull
    <NT> ICollectionList<NT> createList();

    @NotNull
    ICollectionList<E> clone();

    @NotNull
    default ICollectionList<E> filter(@NotNull Function<E, Boolean> filter) {
        ICollectionList<E> list = createList();
        this.forEach(e -> {
            if (filter.apply(e)) list.add(e);
        });
        return list;
    }

    @Override
    @NotNull
    default ICollectionList<E> subList(int fromIndex, int toIndex) {
        ICollectionList<E> list = createList();
        // Copies the elements instead of giving a view, so later changes to one list do not reach
        // the other. A fromIndex equal to or above toIndex gives an empty list.
        for (int i = fromIndex; i < toIndex; i++) list.add(this.get(i));
        return list;
    }

    @Nullable
    default E first() {
        // Null both for an empty list and for a null first element.
        return this.isEmpty() ? null : this.get(0);
    }

    @Nullable
    default E last() {
        return this.isEmpty() ? null : this.get(this.size() - 1);
    }

    /**
     * Removes the first element and returns it.
     */
    default E shift() {
        // Under the List contract, remove(0) on an empty list throws IndexOutOfBoundsException
        // instead of returning null.
        return this.remove(0);
    }

    /**
     * Removes the first element and returns this list.
     */
    @NotNull
    default ICollectionList<E> thenShift() {
        this.shift();
        return this;
    }

    @NotNull
    default String join(@NotNull String separator) {
        // String.valueOf writes null elements as "null", e.g. [1, null] with ", " gives "1, null".
        return this.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    default void foreach(@NotNull BiConsumer<E, Integer> action) {
        // size() is read on each pass, so an action that adds or removes elements changes how far
        // the loop runs.
        for (int i = 0; i < this.size(); i++) action.accept(this.get(i), i);
    }

    @NotNull
    default ICollectionList<E> shuffle() {
        Collections.shuffle(this);
        return this;
    }

    @NotNull
    default ICollectionList<E> nonNull() {
        return this.filter(Objects::nonNull);
    }

    @NotNull
    default ICollectionList<E> thenAddAll(@NotNull java.util.Collection<? extends E> collection) {
        this.addAll(collection);
        return this;
    }

    @NotNull
    default List<E> toList() {
        // A plain ArrayList copy, separate from this list.
        return new ArrayList<>(this);
    }

    @NotNull
    default <K, V> Collection<K, V> toMap(@NotNull Function<E, K> keyFunction, @NotNull Function<E, V> valueFunction) {
        Collection<K, V> map = new Collection<>();
        // When keys repeat, the value from the later element wins.
        this.forEach(e -> map.put(keyFunction.apply(e), valueFunction.apply(e)));
        return map;
    }
}
