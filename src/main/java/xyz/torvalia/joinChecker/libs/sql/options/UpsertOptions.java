/*
 * Adds a second ordered map of equality conditions to the insert values. The Builder fills the two
 * maps separately, and build hands both to the private constructor, which passes the values on to
 * InsertOptions.
 */
package xyz.torvalia.joinChecker.libs.sql.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values to write to the rows matching where (equality conditions, as in FindOptions).
 */
public class UpsertOptions extends InsertOptions {
    private final Map<String, Object> where;

    private UpsertOptions(Map<String, Object> where, Map<String, Object> values) {
        super(values);
        this.where = where;
    }

    public Map<String, Object> getWhere() {
        return where;
    }

    public static class Builder {
        private final Map<String, Object> where = new LinkedHashMap<>();
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * Conditions and values are separate maps, so one column can appear in both with different
         * values.
         */
        public Builder addWhere(String column, Object value) {
            where.put(column, value);
            return this;
        }

        public Builder addValue(String column, Object value) {
            values.put(column, value);
            return this;
        }

        public UpsertOptions build() {
            return new UpsertOptions(where, values);
        }
    }
}
