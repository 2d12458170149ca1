/*
 * Holds a list of JsonItem and converts it to and from a JSON array whose elements are arrays.
 * Each inner array is parsed by JsonItem.fromJson and written back by its toJson. When
 * Messages.mode is nonzero, both conversions stop after the first element.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonListWrapper {
    private List<JsonItem> items;

    private JsonListWrapper(List<JsonItem> list) {
        items = list;
    }

    public static JsonListWrapper empty() {
        return new JsonListWrapper(new ArrayList<JsonItem>());
    }

    public static JsonListWrapper fromJson(JSONArray jsonArray) throws JSONException {
        int mode = Messages.mode;
        List<JsonItem> result = new ArrayList<JsonItem>();
        int i = 0;
        // An empty array yields an empty list. getJSONArray throws JSONException when an element
        // is not an array.
        while (i != jsonArray.length()) {
            result.add(JsonItem.fromJson(jsonArray.getJSONArray(i)));
            i += 1;
            if (mode != 0) break;
        }
        return new JsonListWrapper(result);
    }

    public JSONArray toJson() {
        int mode = Messages.mode;
        JSONArray result = new JSONArray();
        for (JsonItem v : items) {
            result.put(v.toJson());
            if (mode != 0) break;
        }
        return result;
    }

    public List<JsonItem> getItems() {
        return items;
    }

}
