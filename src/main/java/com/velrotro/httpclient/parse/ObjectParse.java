package com.velrotro.httpclient.parse;

/**
 * A JSON object. toString() returns its JSON text.
 */
public interface ObjectParse {

    /**
     * Returns null when the key is missing or not an object.
     */
    ObjectParse optJSONObject(String key);

    int optInt(String key);

    int optInt(String key, int defaultValue);

    String optString(String key);

    Object opt(String key);

    /**
     * A null value removes the key.
     */
    void put(String key, Object value);

    /**
     * Never null: an empty object gives an empty array.
     */
    ArrayParse names();
}
