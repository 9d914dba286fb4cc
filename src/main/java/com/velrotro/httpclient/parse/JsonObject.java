package com.velrotro.httpclient.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectParse over org.json. Text that is not a JSON object gives an empty object, so a response
 * that is not JSON reads as one without the expected fields.
 */
public class JsonObject implements ObjectParse {

    private final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    private JsonObject(JSONObject json) {
        this.json = json;
    }

    public static JsonObject create() {
        return new JsonObject();
    }

    @Override
    public ObjectParse optJSONObject(String key) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : new JsonObject(object);
    }

    /**
     * Returns null when the key is missing or not an array.
     */
    public ArrayParse optJSONArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JsonArray(array);
    }

    @Override
    public int optInt(String key) {
        return json.optInt(key);
    }

    @Override
    public int optInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    @Override
    public String optString(String key) {
        return json.optString(key);
    }

    @Override
    public Object opt(String key) {
        return json.opt(key);
    }

    @Override
    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public ArrayParse names() {
        JSONArray names = json.names();
        return new JsonArray(names == null ? new JSONArray() : names);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
