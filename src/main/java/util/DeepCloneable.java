package util;

/**
 * Marks a type whose clone gives an independent copy.
 */
public interface DeepCloneable {
}
