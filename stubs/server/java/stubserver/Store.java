// Part of the server replacement for the app's backend: its state in memory, filled from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of rows by name; the seed's top-level keys are the first tables. Values compare as text,
 * so a row's "10001" matches 10001. Uploaded files (by key) and the upload tokens the server issued
 * (token to kind) live here too.
 */
public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();

    Store(String seedText) {
        JSONObject seed = JSON.parseObject(seedText, Feature.OrderedField);
        for (String name : seed.keySet()) {
            List<JSONObject> rows = table(name);
            JSONArray array = seed.getJSONArray(name);
            long last = 0;
            for (int i = 0; i < array.size(); i++) {
                JSONObject row = array.getJSONObject(i);
                rows.add(row);
                try {
                    last = Math.max(last, Long.parseLong(String.valueOf(row.values().iterator().next())));
                } catch (RuntimeException e) {
                    // an id that is no number: nothing to stay above
                }
            }
            lastIds.put(name, last);
        }
    }

    /**
     * The table's rows, itself and not a copy; a new name gives a new empty table.
     */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    public JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * A new id for the table, above the largest number in the seed's first column of that table
     * (its id, as each seed row starts with it).
     */
    public String nextId(String table) {
        Long last = lastIds.containsKey(table) ? lastIds.get(table) : 0L;
        lastIds.put(table, last + 1);
        return String.valueOf(last + 1);
    }

    /**
     * The time now in seconds.
     */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }
}
