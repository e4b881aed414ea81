/*
 * Carries column values in the order addValue added them. The constructor is protected so that
 * UpsertOptions can pass its values map up.
 */
package xyz.torvalia.joinChecker.libs.sql.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column values to write.
 */
public class InsertOptions {
    private final Map<String, Object> values;

    protected InsertOptions(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * A repeated column keeps its first position and takes the newest value.
         */
        public Builder addValue(String column, Object value) {
            values.put(column, value);
            return this;
        }

        public InsertOptions build() {
            return new InsertOptions(values);
        }
    }
}
