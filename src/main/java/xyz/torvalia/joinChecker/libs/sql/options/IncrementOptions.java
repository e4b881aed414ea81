package xyz.torvalia.joinChecker.libs.sql.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column to change, by how much, and the rows to change (null for every row).
 */
public class IncrementOptions {
    private final String column;
    private final long amount;
    private final FindOptions where;

    /**
     * Nothing is checked here. The amount may be any long, including zero or a negative one, and a
     * null where stands for every row.
     */
    public IncrementOptions(@NotNull String column, long amount, @Nullable FindOptions where) {
        this.column = column;
        this.amount = amount;
        this.where = where;
    }

    @NotNull
    public String getColumn() {
        return column;
    }

    public long getAmount() {
        return amount;
    }

    @Nullable
    public FindOptions getWhere() {
        return where;
    }
}
