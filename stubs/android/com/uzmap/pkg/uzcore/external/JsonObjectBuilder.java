/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * a JSON object built key by key (a null value is written as JSON null). */
package com.uzmap.pkg.uzcore.external;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chainable: each put returns this, and JSON errors become IllegalArgumentException naming the
 * key.
 */
public class JsonObjectBuilder {

    private final JSONObject json = new JSONObject();

    public JsonObjectBuilder() {
    }

    public JsonObjectBuilder put(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
        return this;
    }

    public JsonObjectBuilder put(String key, int value) {
        return put(key, (Object) value);
    }

    public JsonObjectBuilder put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
