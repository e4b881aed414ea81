/*
 * Lists the two sort directions, ascending and descending, for query options.
 */
package xyz.torvalia.joinChecker.libs.sql.options;

public enum Sort {
  ASC, DESC;
}
