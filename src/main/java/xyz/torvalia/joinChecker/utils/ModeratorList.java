/*
 * Presents the moderators table as a list of player UUIDs, where each row holds a uuid string and
 * an optional name. Add, remove, lookup and listing return Promises over the Table calls, and add
 * checks contains first so a UUID already present is not inserted again. Positional access is
 * refused, and size() waits for the whole table to be loaded into a map.
 */
package xyz.torvalia.joinChecker.utils;

import java.util.AbstractList;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.CollectionList;
import util.ICollection;
import util.promise.Promise;

import xyz.torvalia.joinChecker.libs.sql.Table;
import xyz.torvalia.joinChecker.libs.sql.TableData;
import xyz.torvalia.joinChecker.libs.sql.options.FindOptions;
import xyz.torvalia.joinChecker.libs.sql.options.InsertOptions;

public final class ModeratorList extends AbstractList<UUID> {
    @NotNull
    private final Table table;

    public ModeratorList(@NotNull Table table) {
        this.table = table;
    }

    @NotNull
    public Promise<Void> add(@NotNull UUID uuid, @Nullable String name) {
        // Inserting only after contains resolves false keeps one row per UUID for rows added
        // through this method.
        return contains(uuid).then(does -> {
            if (does) return null;
            table.insert(new InsertOptions.Builder()
                    .addValue("uuid", uuid.toString())
                    .addValue("name", name)
                    .build()
            ).complete();
            return null;
        });
    }

    @NotNull
    public Promise<Void> remove(@NotNull UUID uuid) {
        // The deleted rows are discarded, so the Promise resolves to no value.
        return table.delete(new FindOptions.Builder()
                .addWhere("uuid", uuid.toString())
                .build()).then(ignored -> null);
    }

    @NotNull
    public Promise<@NotNull Boolean> contains(@NotNull UUID uuid) {
        return Promise.async(ignored -> {
            try {
                return table.findOne(new FindOptions.Builder()
                        .addWhere("uuid", uuid.toString())
                        .build()
                ).then(Objects::nonNull).complete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }

    @NotNull
    public Promise<Void> forEach(@NotNull BiConsumer<UUID, String> consumer) {
        return table.findAll(null).then(rows -> {
            // Each row's uuid column must hold a valid UUID string, or UUID.fromString throws
            // inside the callback.
            rows.forEach(td -> consumer.accept(UUID.fromString(td.getString("uuid")), td.getString("name")));
            return null;
        });
    }

    @NotNull
    public Promise<ICollection<UUID, String>> toMap() {
        return table.findAll(null).then(rows -> rows.toMap(
                td -> UUID.fromString(td.getString("uuid")),
                td -> td.getString("name")
        ));
    }

    @Override
    public UUID get(int index) {
        // Rows have no order or index, so positional access throws UnsupportedOperationException.
        throw new UnsupportedOperationException("moderators table does not have index");
    }

    @Override
    public int size() {
        // Waits on the caller's thread until all rows are read; sizeAsync gives the same count as
        // a Promise instead.
        return toMap().complete().size();
    }

    @NotNull
    public Promise<@NotNull Integer> sizeAsync() {
        return toMap().then(Map::size);
    }
}
