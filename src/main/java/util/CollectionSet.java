package util;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class CollectionSet<E> extends HashSet<E> {
    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public CollectionSet<E> clone() {
        return (CollectionSet<E>) super.clone();
    }
}
