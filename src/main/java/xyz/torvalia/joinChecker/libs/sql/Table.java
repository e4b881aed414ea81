/*
 * Turns option objects into parameterized SQL on one table. Where maps become equality conditions
 * and values become bound parameters, while only identifiers are spliced into the SQL, after
 * backtick quoting. Every public operation returns a lazy Promise, so no SQL runs and no
 * connection is read until the Promise is completed or queued; a SQLException then surfaces
 * wrapped in RuntimeException.
 */
package xyz.torvalia.joinChecker.libs.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.CollectionList;
import util.promise.Promise;

import xyz.torvalia.joinChecker.libs.sql.options.FindOptions;
import xyz.torvalia.joinChecker.libs.sql.options.IncrementOptions;
import xyz.torvalia.joinChecker.libs.sql.options.InsertOptions;
import xyz.torvalia.joinChecker.libs.sql.options.UpsertOptions;

/**
 * A defined table; every operation runs on the Sequelize's connection at the time it runs.
 */
public class Table implements ITable {
    private final Sequelize sequelize;
    private final String name;

    /**
     * Package-private, so tables come from Sequelize.define.
     */
    Table(@NotNull Sequelize sequelize, @NotNull String name) {
        this.sequelize = sequelize;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Connection getConnection() {
        // Read on each use, so a Table follows a later authenticate.
        return sequelize.getConnection();
    }

    @Override
    public Promise<CollectionList<TableData>> findAll(@Nullable FindOptions options) {
        // Null options give no conditions and -1, which select takes as no limit, so every row is
        // returned.
        return async(() -> select(where(options), options == null ? -1 : options.getLimit()));
    }

    @Override
    public Promise<TableData> findOne(@Nullable FindOptions options) {
        // Asks for at most one row; first() gives null when nothing matches.
        return async(() -> select(where(options), 1).first());
    }

    @Override
    public Promise<CollectionList<TableData>> update(String setKey, Object setValue, @Nullable FindOptions options) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(setKey, setValue);
        return async(() -> updateRows(values, where(options)));
    }

    @Override
    public Promise<CollectionList<TableData>> update(UpsertOptions options) {
        return async(() -> updateRows(options.getValues(), options.getWhere()));
    }

    /**
     * Updates the rows matching where, or inserts where and values together when none match.
     */
    @Override
    public Promise<CollectionList<TableData>> upsert(UpsertOptions options) {
        return async(() -> {
            // If any row matches, every matching row is updated. E.g. where {id=5} with values
            // {score=3} updates row 5, or inserts {id=5, score=3} when no such row exists.
            if (!select(options.getWhere(), 1).isEmpty()) return updateRows(options.getValues(), options.getWhere());
            Map<String, Object> row = merge(options.getWhere(), options.getValues());
            insertRow(row);
            // Returns every row matching all inserted columns, so older rows with the same values
            // come back too; a generated key is not part of this match.
            return select(row, -1);
        });
    }

    @Override
    public Promise<TableData> insert(InsertOptions options) {
        return async(() -> insertRow(options.getValues()));
    }

    @Override
    public Promise<Void> drop() {
        return async(() -> {
            // The definition stays in Sequelize, so a later sync creates the table again.
            execute("DROP TABLE IF EXISTS " + quote(name), new ArrayList<>());
            return null;
        });
    }

    @Override
    public @NotNull Promise<CollectionList<TableData>> delete(@Nullable FindOptions options) {
        return async(() -> {
            // Rows are read before the delete so they can be returned. Both statements use the
            // same conditions, and null options delete every row.
            CollectionList<TableData> rows = select(where(options), -1);
            List<Object> params = new ArrayList<>();
            execute("DELETE FROM " + quote(name) + whereSQL(where(options), params), params);
            return rows;
        });
    }

    @Override
    public Promise<Void> increment(IncrementOptions options) {
        return add(options, options.getAmount());
    }

    @Override
    public Promise<Void> decrement(IncrementOptions options) {
        // The amount is negated, e.g. 5 becomes -5, which the SQL then adds.
        return add(options, -options.getAmount());
    }

    private Promise<Void> add(IncrementOptions options, long amount) {
        return async(() -> {
            String column = quote(options.getColumn());
            List<Object> params = new ArrayList<>();
            // The amount is bound first because its ? comes before those of the WHERE clause.
            params.add(amount);
            // No rows are created when none match, and in SQL NULL plus the amount stays NULL.
            execute("UPDATE " + quote(name) + " SET " + column + " = " + column + " + ?" + whereSQL(where(options.getWhere()), params), params);
            return null;
        });
    }

    /**
     * Sets the values on the rows matching where, then returns those rows. A column that is both
     * set and matched on is matched on its new value.
     */
    private CollectionList<TableData> updateRows(Map<String, Object> values, Map<String, Object> where) throws SQLException {
        StringJoiner set = new StringJoiner(", ", " SET ", "");
        List<Object> params = new ArrayList<>();
        // SET parameters are added before whereSQL appends its own, matching the order of ? in the
        // statement.
        values.forEach((column, value) -> {
            set.add(quote(column) + " = ?");
            params.add(value);
        });
        execute("UPDATE " + quote(name) + set + whereSQL(where, params), params);
        // E.g. values {rank=2} with where {rank=1} set rank to 2 and then select rank=2, which
        // also returns rows that already had rank 2.
        return select(merge(where, values), -1);
    }

    private TableData insertRow(Map<String, Object> values) throws SQLException {
        StringJoiner columns = new StringJoiner(", ", " (", ")");
        StringJoiner marks = new StringJoiner(", ", " VALUES (", ")");
        values.keySet().forEach(column -> {
            columns.add(quote(column));
            marks.add("?");
        });
        // Copied so the generated key can be added without changing the caller's map.
        Map<String, Object> row = new LinkedHashMap<>(values);
        try (PreparedStatement statement = getConnection().prepareStatement("INSERT INTO " + quote(name) + columns + marks, Statement.RETURN_GENERATED_KEYS)) {
            bind(statement, new ArrayList<>(values.values()));
            statement.executeUpdate();
            // The driver does not name the generated key, so it goes to the auto increment column.
            try (ResultSet keys = statement.getGeneratedKeys()) {
                String column = autoIncrementColumn();
                // Only the first generated key is read, as a long, and only when the definition
                // has an auto increment column.
                if (column != null && keys.next()) row.put(column, keys.getLong(1));
            }
        }
        return new TableData(row);
    }

    @Nullable
    private String autoIncrementColumn() {
        TableDefinition[] columns = sequelize.getDefinitions().get(name);
        if (columns == null) return null;
        // The first auto increment column is used; a name with no definition here gives null.
        for (TableDefinition column : columns) if (column.isAutoIncrement()) return column.getName();
        return null;
    }

    private CollectionList<TableData> select(Map<String, Object> where, int limit) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT * FROM " + quote(name) + whereSQL(where, params);
        // Any negative limit, such as -1, means no LIMIT clause.
        if (limit >= 0) {
            sql += " LIMIT ?";
            params.add(limit);
        }
        CollectionList<TableData> rows = new CollectionList<>();
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            bind(statement, params);
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    // Keys are column labels, and a later column with an equal label overwrites an
                    // earlier one. JDBC column indexes start at 1.
                    for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i), rs.getObject(i));
                    rows.add(new TableData(row));
                }
            }
        }
        return rows;
    }

    private void execute(String sql, List<Object> params) throws SQLException {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            bind(statement, params);
            statement.executeUpdate();
        }
    }

    private static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
        // JDBC parameter indexes start at 1, hence i + 1.
        for (int i = 0; i < params.size(); i++) statement.setObject(i + 1, params.get(i));
    }

    // Equality conditions joined with AND; their values are appended to params.
    private static String whereSQL(Map<String, Object> where, List<Object> params) {
        StringJoiner sql = new StringJoiner(" AND ", " WHERE ", "");
        // No conditions give an empty string, so the SQL has no WHERE and matches every row.
        sql.setEmptyValue("");
        where.forEach((column, value) -> {
            if (value == null) {
                // In SQL, = NULL never matches, so null values use IS NULL and add no parameter;
                // e.g. {a=1, b=null} gives WHERE `a` = ? AND `b` IS NULL with params [1].
                sql.add(quote(column) + " IS NULL");
            } else {
                sql.add(quote(column) + " = ?");
                params.add(value);
            }
        });
        return sql.toString();
    }

    private static Map<String, Object> where(@Nullable FindOptions options) {
        return options == null ? new LinkedHashMap<>() : options.getWhere();
    }

    private static Map<String, Object> merge(Map<String, Object> where, Map<String, Object> values) {
        Map<String, Object> merged = new LinkedHashMap<>(where);
        // Values override where on shared columns, e.g. where {id=1, n=0} with values {n=5} gives
        // {id=1, n=5}.
        merged.putAll(values);
        return merged;
    }

    static String quote(String identifier) {
        // Doubling a backtick escapes it inside a quoted name, e.g. a`b becomes `a``b`.
        return "`" + identifier.replace("`", "``") + "`";
    }

    private interface SQLTask<T> {
        T run() throws SQLException;
    }

    private static <T> Promise<T> async(SQLTask<T> task) {
        return Promise.async(ignored -> {
            try {
                return task.run();
            } catch (SQLException e) {
                // SQLTask lets the lambdas throw SQLException, which reaches the caller of
                // complete() as the cause of this exception.
                throw new RuntimeException(e);
            }
        });
    }
}
