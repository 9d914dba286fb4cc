/*
 * Parses a response into a list of clazz items. With no tag, the whole data is read as a JSON
 * array. With a tag, it is the array under that key in a JSON object.
 */
package com.velrotro.httpclient.handler;

import com.velrotro.httpclient.NetworkParseHandler;
import com.velrotro.httpclient.parse.JsonArray;
import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.utils.ParseUtil;

import java.util.List;

public class ListNetWorkHandler<E> implements NetworkParseHandler<List<E>> {

    private Class clazz;
    private String tag;

    public ListNetWorkHandler(Class clazz){
        this.clazz = clazz;
    }

    public ListNetWorkHandler(Class clazz,String tag){
        this.clazz = clazz;
        this.tag = tag;
    }

    @Override
    public List<E> parse(String data) {
        // Goes through getKey rather than tag, so a subclass that overrides getKey changes where
        // the array is read from. The first argument to parseList is always null.
        return ParseUtil.parseList(null, getKey() == null ? new JsonArray(data) : new JsonObject(data).optJSONArray(getKey()), clazz);
    }

    @Override
    public String getKey() {
        return tag;
    }
}
