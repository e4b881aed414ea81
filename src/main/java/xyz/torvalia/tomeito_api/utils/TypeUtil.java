package xyz.torvalia.tomeito_api.utils;

public final class TypeUtil {
    private TypeUtil() {
    }

    /**
     * True when the string parses as an int; null and out-of-range numbers give false.
     */
    public static boolean isInt(String s) {
        try {
            // For example, "+5" and "-0" give true, while "2147483648" and " 5" give false.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
