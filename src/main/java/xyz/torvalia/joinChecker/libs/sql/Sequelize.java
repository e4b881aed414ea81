/*
 * Keeps the JDBC settings, the current connection and a map from table name to column definitions.
 * authenticate opens a connection and stores it in place of the last one. ping, sync, close and
 * every Table made by define use the stored connection, so authenticate must run before them. sync
 * turns each definition into CREATE TABLE DDL.
 */
package xyz.torvalia.joinChecker.libs.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.StringCollection;

/**
 * Holds one JDBC connection, replaced on each authenticate, and the defined tables.
 */
public class Sequelize implements ISQLUtils {
    /**
     * Keyed by table name; defining the same name again replaces its columns.
     */
    private final StringCollection<TableDefinition[]> definitions = new StringCollection<>();
    private final String url;
    private final String user;
    private final String password;
    private Connection connection = null;

    public Sequelize(@NotNull String url) {
        this.url = url;
        this.user = null;
        this.password = null;
    }

    public Sequelize(@NotNull String host, @NotNull String name, @Nullable String user, @Nullable String password) {
        this.url = "jdbc:mysql://" + host + "/" + name;
        this.user = user;
        this.password = password;
    }

    @Override
    public @NotNull Connection authenticate() throws SQLException {
        return authenticate(null, null);
    }

    @Override
    public @NotNull Connection authenticate(@Nullable Driver driver) throws SQLException {
        return authenticate(driver, null);
    }

    @Override
    public @NotNull Connection authenticate(@Nullable Properties props) throws SQLException {
        return authenticate(null, props);
    }

    @Override
    public @NotNull Connection authenticate(@Nullable Driver driver, @Nullable Properties props) throws SQLException {
        if (props == null) {
            // Given props are used unchanged, so the constructor's user and password apply only
            // when props is null.
            props = new Properties();
            if (user != null) props.setProperty("user", user);
            if (password != null) props.setProperty("password", password);
        }
        // With no driver given, DriverManager picks a registered driver that accepts the URL.
        Connection conn = driver == null ? DriverManager.getConnection(url, props) : driver.connect(url, props);
        // Driver.connect returns null for a URL it does not handle.
        if (conn == null) throw new SQLException("The driver does not accept " + url);
        return connection = conn;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void ping() throws SQLException {
        // Needs authenticate first, because connection is null until then.
        try (Statement statement = connection.createStatement()) {
            statement.execute("SELECT 1");
        }
    }

    @Override
    public void close() throws SQLException {
        // Does nothing when no connection was ever opened; the field keeps the closed connection
        // afterwards.
        if (connection != null) connection.close();
    }

    @Override
    public void sync() throws SQLException {
        sync(false);
    }

    /**
     * Creates the defined tables that are missing; with force, drops and recreates every one.
     */
    @Override
    public void sync(boolean force) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String name : definitions.keySet()) {
                // All tables go through one Statement, in the map's iteration order.
                if (force) statement.executeUpdate("DROP TABLE IF EXISTS " + Table.quote(name));
                // Without force, IF NOT EXISTS leaves an existing table as it is, even if its
                // columns differ.
                statement.executeUpdate(createTable(name, definitions.get(name)));
            }
        }
    }

    private static String createTable(String name, TableDefinition[] columns) {
        // E.g. id INT, not null, primary key, auto increment plus a nullable name STRING give
        // CREATE TABLE IF NOT EXISTS `t` (`id` INT NOT NULL AUTO_INCREMENT, `name` VARCHAR(255),
        // PRIMARY KEY (`id`)).
        StringJoiner body = new StringJoiner(", ", "CREATE TABLE IF NOT EXISTS " + Table.quote(name) + " (", ")");
        StringJoiner keys = new StringJoiner(", ", "PRIMARY KEY (", ")");
        // With no primary key column the clause is empty, so the check below leaves it out.
        keys.setEmptyValue("");
        for (TableDefinition column : columns) {
            StringBuilder sql = new StringBuilder(Table.quote(column.getName())).append(' ').append(column.getType().getSQL());
            if (!column.isAllowNull()) sql.append(" NOT NULL");
            if (column.getDefaultValue() != null) sql.append(" DEFAULT ").append(literal(column.getDefaultValue()));
            if (column.isAutoIncrement()) sql.append(" AUTO_INCREMENT");
            body.add(sql);
            if (column.isPrimaryKey()) keys.add(Table.quote(column.getName()));
        }
        // Several primary key columns form one composite key.
        if (keys.length() > 0) body.add(keys.toString());
        return body.toString();
    }

    // DDL takes no parameters, so a default value is written as a literal.
    private static String literal(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "TRUE" : "FALSE";
        if (value instanceof Number) return value.toString();
        // Backslashes are doubled for MySQL and single quotes are doubled for SQL, e.g. it's
        // becomes 'it''s'. Other objects go through toString.
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    public @NotNull Table define(String name, TableDefinition[] attributes) {
        // Only records the definition; the table is created by a later sync.
        definitions.put(name, attributes);
        return new Table(this, name);
    }

    @Override
    public @NotNull StringCollection<TableDefinition[]> getDefinitions() {
        // Returns the live map, so changes made through it affect sync and Table's auto increment
        // lookup.
        return definitions;
    }
}
