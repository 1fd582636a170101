// Part of the backend stand-in: the server's state, kept in memory while it runs.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class State {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();
    /** Session token to the id of the signed-in account. */
    public final Map<String, String> sessions = new HashMap<>();

    /** The rows of a named table (accounts, addresses, orders, parcels ...), created empty on first use. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The next id of a named sequence, from 1. */
    public synchronized long nextId(String name) {
        long id = ids.getOrDefault(name, 0L) + 1;
        ids.put(name, id);
        return id;
    }

    /** The first row of a table whose field equals value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }
}
