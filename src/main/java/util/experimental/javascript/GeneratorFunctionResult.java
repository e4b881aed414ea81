package util.experimental.javascript;

/**
 * A generator's result; only its type is used, as a value of GeneratorResultHolder.
 */
public class GeneratorFunctionResult<T> {
}
