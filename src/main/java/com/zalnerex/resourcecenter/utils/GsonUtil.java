/*
 * Converts objects to and from JSON through a single static Gson instance that every call shares.
 */
package com.zalnerex.resourcecenter.utils;

import com.google.gson.Gson;

/**
 * JSON conversion through one shared Gson instance.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(Class<T> clazz, String json) {
        return GSON.fromJson(json, clazz);
    }
}
