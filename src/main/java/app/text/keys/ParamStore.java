package app.text.keys;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters recorded per event id: under each id, the last value set for each key.
 */
public class ParamStore {

    private static final Map<String, Map<String, String>> params = new HashMap<>();

    public static synchronized void put(String id, String key, String value) {
        Map<String, String> values = params.get(id);
        if (values == null) {
            values = new HashMap<>();
            params.put(id, values);
        }
        values.put(key, value);
    }
}
