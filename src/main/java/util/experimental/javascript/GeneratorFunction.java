package util.experimental.javascript;

/**
 * A generator; only its type is used, as a key of the holders.
 */
public class GeneratorFunction<T> {
}
