/*
 * A list type on AbstractArrayCollectionList whose factory and map both give CollectionList, so
 * chained calls keep this type.
 */
package util;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class CollectionList<E> extends AbstractArrayCollectionList<E> {
    public CollectionList() {
        super();
    }

    @SafeVarargs
    public CollectionList(E... elements) {
        super(elements);
    }

    public CollectionList(java.util.Collection<? extends E> collection) {
        super(collection);
    }

    @SafeVarargs
    @NotNull
    public static <E> CollectionList<E> of(E... elements) {
        return new CollectionList<>(elements);
    }

    @Override
    @NotNull
    public <NT> CollectionList<NT> createList() {
        // The new list is always empty, so its element type can be chosen freely.
        return new CollectionList<>();
    }

    @Override
    @NotNull
    public <T> CollectionList<T> map(@NotNull Function<E, T> function) {
        // Narrows the parent's result; a list of any other type fails here with
        // ClassCastException.
        return (CollectionList<T>) super.map(function);
    }

}
