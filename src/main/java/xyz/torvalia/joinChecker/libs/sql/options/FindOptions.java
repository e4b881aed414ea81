/*
 * Holds the conditions and limit collected by the Builder. The builder's LinkedHashMap is passed
 * on, so the conditions keep the order in which addWhere was called.
 */
package xyz.torvalia.joinChecker.libs.sql.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Equality conditions joined with AND (a null value matches IS NULL) and a row limit (-1 for none).
 */
public class FindOptions {
    private final Map<String, Object> where;
    private final int limit;

    private FindOptions(Map<String, Object> where, int limit) {
        this.where = where;
        this.limit = limit;
    }

    public Map<String, Object> getWhere() {
        return where;
    }

    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private final Map<String, Object> where = new LinkedHashMap<>();
        private int limit = -1;

        /**
         * Adding the same column twice keeps the later value but the column's first position, as
         * LinkedHashMap.put does.
         */
        public Builder addWhere(String column, Object value) {
            where.put(column, value);
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public FindOptions build() {
            return new FindOptions(where, limit);
        }
    }
}
