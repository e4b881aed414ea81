/*
 * Describes one column of a table as an immutable value. The Builder takes the required name and
 * data type, optional setters change nullability, primary key, auto-increment and default value,
 * and build copies those settings into a new TableDefinition. Every setter returns the same
 * Builder, so calls chain. build can be called more than once, and each call yields a separate
 * definition from the builder's current state.
 */
package xyz.torvalia.joinChecker.libs.sql;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One column of a defined table.
 */
public class TableDefinition {
    private final String name;
    private final DataType type;
    private final boolean allowNull;
    private final boolean primaryKey;
    private final boolean autoIncrement;
    /**
     * This is null both when setDefaultValue was never called and when it was called with null,
     * and the two cases cannot be told apart here.
     */
    private final Object defaultValue;

    /**
     * Copies each builder field, so changing the Builder later does not affect a definition
     * already built.
     */
    private TableDefinition(Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.allowNull = builder.allowNull;
        this.primaryKey = builder.primaryKey;
        this.autoIncrement = builder.autoIncrement;
        this.defaultValue = builder.defaultValue;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public DataType getType() {
        return type;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    @Nullable
    public Object getDefaultValue() {
        return defaultValue;
    }

    public static class Builder {
        private final String name;
        private final DataType type;
        /**
         * Unless a setter says otherwise, a column allows NULL, is not a key and does not
         * auto-increment.
         */
        private boolean allowNull = true;
        private boolean primaryKey = false;
        private boolean autoIncrement = false;
        private Object defaultValue = null;

        public Builder(@NotNull String name, @NotNull DataType type) {
            this.name = name;
            this.type = type;
        }

        public Builder setAllowNull(boolean allowNull) {
            this.allowNull = allowNull;
            return this;
        }

        public Builder setPrimaryKey(boolean primaryKey) {
            this.primaryKey = primaryKey;
            return this;
        }

        public Builder setAutoIncrement(boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
            return this;
        }

        public Builder setDefaultValue(@Nullable Object defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public TableDefinition build() {
            return new TableDefinition(this);
        }
    }
}
