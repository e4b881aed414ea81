package xyz.torvalia.joinChecker.libs.sql;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One row, column name to value.
 */
public class TableData {
    private final Map<String, Object> values;

    TableData(Map<String, Object> values) {
        // Keeps the given map itself.
        this.values = values;
    }

    @Nullable
    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    @Nullable
    public Integer getInteger(String column) {
        Object value = values.get(column);
        // A non-Number value throws ClassCastException; intValue truncates values outside the int
        // range.
        return value == null ? null : ((Number) value).intValue();
    }

    public long getLong(String column) {
        // A null or missing value throws NullPointerException, unlike getInteger.
        return ((Number) values.get(column)).longValue();
    }

    public boolean getBoolean(String column) {
        // BOOLEAN is TINYINT(1), which the driver may return as a Boolean or as a number.
        Object value = values.get(column);
        if (value instanceof Boolean) return (Boolean) value;
        // Null, a missing column or any other type reads as false.
        return value instanceof Number && ((Number) value).intValue() != 0;
    }
}
