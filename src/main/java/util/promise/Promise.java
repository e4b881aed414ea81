/*
 * Wraps a Supplier so work is described now and run later. then and thenDo wrap the earlier
 * promise's complete() in a new Supplier, so each complete() on a chain runs every step again from
 * the start, and nothing is cached between calls.
 */
package util.promise;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A lazy task: nothing runs until complete() (on the calling thread) or queue() (on a new thread).
 */
public class Promise<T> {
    private final Supplier<T> task;

    private Promise(Supplier<T> task) {
        this.task = task;
    }

    @NotNull
    public static <T> Promise<T> async(@NotNull Function<Void, T> task) {
        // The function's Void argument is always null.
        return new Promise<>(() -> task.apply(null));
    }

    @NotNull
    public static <T> Promise<T> of(T value) {
        return new Promise<>(() -> value);
    }

    public static <T> T awaitT(@NotNull Promise<T> promise) {
        return promise.complete();
    }

    @NotNull
    public <R> Promise<R> then(@NotNull Function<T, R> function) {
        return new Promise<>(() -> function.apply(this.complete()));
    }

    @NotNull
    public Promise<T> thenDo(@NotNull Consumer<T> consumer) {
        return new Promise<>(() -> {
            T value = this.complete();
            consumer.accept(value);
            return value;
        });
    }

    public T complete() {
        return task.get();
    }

    public void queue() {
        new Thread(() -> {
            try {
                // Exceptions from the chain are printed on the Promise thread and do not reach the
                // caller.
                complete();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, "Promise").start();
    }
}
