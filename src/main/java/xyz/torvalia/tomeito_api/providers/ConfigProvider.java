/*
 * Caches the YAML file as a nested map. Every read goes through load, which reads the file again
 * when its modification time differs from the recorded one, and then walks the dotted path through
 * the nested maps. set changes only the cached map, and save writes it out. Every public method is
 * synchronized on the instance, which guards the cache and the recorded time.
 */
package xyz.torvalia.tomeito_api.providers;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import xyz.torvalia.tomeito_api.utils.Log;

/**
 * A YAML file addressed by dotted paths ("db.yt.host"). The file is read on first use, and read
 * again when its modification time has changed since the last read or save; a missing file is
 * empty.
 */
public class ConfigProvider {
    private final File file;
    private Map<String, Object> data = null;
    /**
     * Missing files report a time of 0, which matches this value, so after the first load a
     * missing file stays cached as empty until it appears.
     */
    private long lastModified = 0;

    public ConfigProvider(String path) {
        this.file = new File(path);
    }

    public synchronized String getString(String path) {
        return getString(path, null);
    }

    public synchronized String getString(String path, String def) {
        Object value = get(path);
        // Any non-null value is turned into text, so a number or boolean comes back as "5432" or
        // "true", and a section comes back as its map's toString.
        return value == null ? def : value.toString();
    }

    public synchronized boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public synchronized int getInt(String path) {
        return getInt(path, 0);
    }

    public synchronized int getInt(String path, int def) {
        Object value = get(path);
        // Longs and decimals are narrowed by intValue; for example, 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public synchronized List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (!(value instanceof List)) return list;
        for (Object o : (List<?>) value) {
            // Null entries are dropped, so [1, null, true] gives ["1", "true"].
            if (o != null) list.add(o.toString());
        }
        return list;
    }

    /**
     * The values under a section; deep flattens nested sections into dotted keys. A missing
     * section gives an empty map.
     */
    public synchronized Map<String, Object> getConfigSectionValue(String path, boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        Object section = get(path);
        // A path that names a plain value rather than a section also gives an empty map.
        if (section instanceof Map) collect(values, "", (Map<?, ?>) section, deep);
        return values;
    }

    /**
     * Sets a top-level key. Maps and collections are copied to plain LinkedHashMap / ArrayList.
     */
    public synchronized void set(String key, Object value) {
        // load runs first so that the change lands on the current file content. The key is not
        // split on dots, so set("a.b", x) stores a literal key that get("a.b") cannot reach.
        load().put(key, plain(value));
    }

    public synchronized void save() {
        Map<String, Object> map = load();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) Files.createDirectories(parent.toPath());
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(map, writer);
            }
            // Recording the time after writing keeps the next load from reading back what was just
            // saved.
            lastModified = file.lastModified();
        } catch (IOException e) {
            Log.error("Could not save " + file);
            e.printStackTrace();
        }
    }

    private Object get(String path) {
        Object value = load();
        // For example, "db.yt.host" looks up db, then yt, then host. Reaching a non-map before the
        // last key gives null.
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    private Map<String, Object> load() {
        long modified = file.lastModified(); // 0 when the file does not exist
        // Any change in time, including the file appearing or disappearing, replaces the cache and
        // discards values set since the last save.
        if (data != null && modified == lastModified) return data;
        Map<String, Object> map = new LinkedHashMap<>();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(reader);
                // A file that is empty or whose root is a list or scalar stays an empty map.
                if (root instanceof Map) map = stringKeys((Map<?, ?>) root);
            } catch (IOException e) {
                // After a read error the empty map is cached with the file's time, so the read is
                // not retried until the file changes.
                Log.error("Could not read " + file);
                e.printStackTrace();
            }
        }
        data = map;
        lastModified = modified;
        return data;
    }

    // YAML keys may load as numbers or booleans; paths look them up as strings.
    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        // A key of 5 becomes "5" and true becomes "true". Nested maps are converted the same way,
        // but maps inside lists keep their original keys.
        map.forEach((key, value) -> copy.put(String.valueOf(key), value instanceof Map ? stringKeys((Map<?, ?>) value) : value));
        return copy;
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof java.util.Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (java.util.Collection<?>) value) list.add(plain(o));
            return list;
        }
        return value;
    }

    private static void collect(Map<String, Object> values, String prefix, Map<?, ?> section, boolean deep) {
        section.forEach((key, value) -> {
            if (deep && value instanceof Map) {
                // With deep, {a: {b: 1}, c: 2} gives "a.b"=1 and "c"=2. Without deep it gives
                // "a"={b: 1} and "c"=2.
                collect(values, prefix + key + ".", (Map<?, ?>) value, true);
            } else {
                values.put(prefix + key, value);
            }
        });
    }
}
