/*
 * Gives ISQLUtils and ITable a shared way to expose the JDBC Connection they use.
 */
package xyz.torvalia.joinChecker.libs.sql;

import java.sql.Connection;

public interface SQLConnectionHolder {
  Connection getConnection();
}
