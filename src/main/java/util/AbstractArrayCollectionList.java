/*
 * An ArrayList base that adds ICollectionList operations, where each map result is built by the
 * subclass's createList, so the concrete list type carries through transformations. Constructors
 * fill the list through addAll, and clone and subList cast their results back to this type.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractArrayCollectionList<E> extends ArrayList<E> implements ICollectionList<E>, Cloneable, DeepCloneable {
    public AbstractArrayCollectionList() {
        super();
    }

    public AbstractArrayCollectionList(List<? extends E> list) {
        addAll(list);
    }

    @SafeVarargs
    public AbstractArrayCollectionList(E... elements) {
        addAll(Arrays.asList(elements));
    }

    public AbstractArrayCollectionList(java.util.Collection<? extends E> list) {
        addAll(list);
    }

    @Override
    @NotNull
    @Contract("_ -> param1")
    public E put(@NotNull E value) {
        this.add(value);
        return value;
    }

    @Override
    @NotNull
    @Contract(value = "_ -> new", pure = true)
    public <T> AbstractArrayCollectionList<T> map(@NotNull Function<E, T> function) {
        // createList lets each subclass choose the result type, and the source list is left
        // unchanged.
        AbstractArrayCollectionList<T> newList = createList();
        this.forEach(e -> newList.add(function.apply(e)));
        return newList;
    }

    @Override
    @NotNull
    @Contract(value = "_ -> new", pure = true)
    public <T> AbstractArrayCollectionList<T> map(@NotNull BiFunction<E, Integer, T> function) {
        AbstractArrayCollectionList<T> newList = createList();
        // A one-element array holds the counter because a lambda can only capture effectively
        // final locals. forEach visits elements in index order, so the count matches each
        // element's position: the third element gets 2.
        final int[] index = {0};
        this.forEach(e -> {
            newList.add(function.apply(e, index[0]));
            index[0]++;
        });
        return newList;
    }

    @Override
    @NotNull
    public abstract <NT> AbstractArrayCollectionList<NT> createList();

    @Override
    @NotNull
    public AbstractArrayCollectionList<E> clone() {
        // superClone returns ArrayList.clone, a shallow copy of the same runtime class, so the
        // cast holds for subclasses.
        return (AbstractArrayCollectionList<E>) this.superClone();
    }

    @Override
    @NotNull
    public AbstractArrayCollectionList<E> subList(int fromIndex, int toIndex) {
        return (AbstractArrayCollectionList<E>) ICollectionList.super.subList(fromIndex, toIndex);
    }

    @NotNull
    public Object superClone() {
        return super.clone();
    }
}
