package com.velrotro.httpclient.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velrotro.httpclient.XmlContentHandler;
import com.velrotro.httpclient.exception.ParseError;
import com.velrotro.httpclient.parse.ArrayParse;
import com.velrotro.httpclient.parse.ObjectParse;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns parsed responses into beans: JSON with Gson, XML through an XmlContentHandler class.
 */
public class ParseUtil {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for a null object.
     */
    public static <T> T parse(ObjectParse json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json.toString(), cls);
    }

    /**
     * cls must be an XmlContentHandler with a no-arg constructor: a new instance receives the xml
     * through setContent and is returned.
     */
    public static <T> T parse(String xml, Class<T> cls) throws ParseError {
        XmlContentHandler handler;
        try {
            handler = (XmlContentHandler) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ParseError(e);
        }
        handler.setContent(xml);
        return cls.cast(handler);
    }

    /**
     * Adds each element of array, parsed as cls, to list (a new list when null) and returns it.
     * A null array returns list unchanged.
     */
    public static <T> List<T> parseList(List<T> list, ArrayParse array, Class<T> cls) {
        if (array == null) {
            return list;
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        for (JsonElement element : JsonParser.parseString(array.toString()).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }
}
