/*
 * A static argument check: a false expression throws IllegalArgumentException.
 */
package util;

public final class Validate {
    private Validate() {
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) throw new IllegalArgumentException(message);
    }
}
