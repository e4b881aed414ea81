/*
 * Declares the operations on one SQL table, each returning a Promise so callers choose when to
 * wait, as ModeratorList does with complete().
 */
package xyz.torvalia.joinChecker.libs.sql;

import org.jetbrains.annotations.NotNull;

import util.CollectionList;
import util.promise.Promise;

import xyz.torvalia.joinChecker.libs.sql.options.FindOptions;
import xyz.torvalia.joinChecker.libs.sql.options.IncrementOptions;
import xyz.torvalia.joinChecker.libs.sql.options.InsertOptions;
import xyz.torvalia.joinChecker.libs.sql.options.UpsertOptions;

public interface ITable extends SQLConnectionHolder {
  String getName();

  /**
   * FindOptions selects the rows; ModeratorList passes null here when it wants every moderator.
   */
  Promise<CollectionList<TableData>> findAll(FindOptions options);

  Promise<TableData> findOne(FindOptions options);

  Promise<CollectionList<TableData>> update(String setKey, Object setValue, FindOptions options);

  Promise<CollectionList<TableData>> update(UpsertOptions options);

  Promise<CollectionList<TableData>> upsert(UpsertOptions options);

  Promise<TableData> insert(InsertOptions options);

  Promise<Void> drop();

  @NotNull
  Promise<CollectionList<TableData>> delete(FindOptions options);

  /**
   * increment and decrement share IncrementOptions and resolve to no value.
   */
  Promise<Void> increment(IncrementOptions options);

  Promise<Void> decrement(IncrementOptions options);
}
