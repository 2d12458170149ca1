package com.apptimize;

import org.json.JSONArray;

/**
 * One item of a JSON list: a JSON array.
 */
public class JsonItem {
    private final JSONArray values;

    private JsonItem(JSONArray values) {
        this.values = values;
    }

    public static JsonItem fromJson(JSONArray values) {
        return new JsonItem(values);
    }

    public JSONArray toJson() {
        // The same array it was made from, so changes show in both.
        return values;
    }
}
