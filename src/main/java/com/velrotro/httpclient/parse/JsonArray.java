/*
 * Wraps an org.json JSONArray behind ArrayParse: the public constructor parses text, the package
 * constructor used by JsonObject wraps an existing array. Reads delegate directly, so optString
 * gives an empty string for an index out of range.
 */
package com.velrotro.httpclient.parse;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ArrayParse over org.json. Text that is not a JSON array gives an empty array.
 */
public class JsonArray implements ArrayParse {

    private final JSONArray array;

    public JsonArray(String text) {
        JSONArray parsed;
        try {
            parsed = new JSONArray(text);
        } catch (JSONException e) {
            parsed = new JSONArray();
        }
        array = parsed;
    }

    JsonArray(JSONArray array) {
        this.array = array;
    }

    @Override
    public int length() {
        return array.length();
    }

    @Override
    public String optString(int index) {
        return array.optString(index);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
