package xyz.torvalia.joinChecker.libs.sql;

/**
 * Column types, each with the SQL type it is created as.
 */
public enum DataType {
    /**
     * Strings longer than 255 characters do not fit the created column.
     */
    STRING("VARCHAR(255)"),
    BOOLEAN("BOOLEAN"),
    INT("INT"),
    BIGINT("BIGINT");

    private final String sql;

    DataType(String sql) {
        this.sql = sql;
    }

    public String getSQL() {
        return sql;
    }
}
