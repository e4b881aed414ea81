/*
 * Declares the contract of a SQL helper that opens connections, pings and closes them, syncs, and
 * registers table definitions.
 */
package xyz.torvalia.joinChecker.libs.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.StringCollection;

public interface ISQLUtils extends SQLConnectionHolder {
  /**
   * The four authenticate overloads vary in whether a JDBC Driver and connection Properties are
   * given; either may be null, and each returns a non-null Connection or throws SQLException.
   */
  @NotNull Connection authenticate() throws SQLException;

  @NotNull Connection authenticate(@Nullable Driver driver) throws SQLException;

  @NotNull Connection authenticate(@Nullable Properties props) throws SQLException;

  @NotNull Connection authenticate(@Nullable Driver driver, @Nullable Properties props) throws SQLException;

  void ping() throws SQLException;

  void close() throws SQLException;

  void sync() throws SQLException;

  void sync(boolean force) throws SQLException;

  /**
   * define takes a table name with its column definitions and returns a non-null Table, and
   * getDefinitions returns the registered definitions.
   */
  @NotNull Table define(String name, TableDefinition[] attributes);

  @NotNull StringCollection<TableDefinition[]> getDefinitions();
}
