/*
 * Parses a response into one clazz instance, read from the object under key, or from the root
 * object when key is null.
 */
package com.velrotro.httpclient.handler;

import com.velrotro.httpclient.NetworkParseHandler;
import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.parse.ObjectParse;
import com.velrotro.httpclient.utils.ParseUtil;

public class ObjectNetWorkHandler<E> implements NetworkParseHandler {

    private String key;
    private Class clazz;

    public ObjectNetWorkHandler(String key, Class clazz) {
        this.key = key;
        this.clazz = clazz;
    }

    @Override
    public E parse(String data) {
        ObjectParse json = new JsonObject(data);
        // Unchecked cast, so a wrong E surfaces only where the caller uses the result.
        return (E) ParseUtil.parse(key != null ? json.optJSONObject(key) : json, clazz);
    }

    @Override
    public String getKey() {
        return key;
    }
}
