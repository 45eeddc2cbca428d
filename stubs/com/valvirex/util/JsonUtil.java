// Stand-in for the video SDK's com.valvirex.util.JsonUtil (its binary is not served): JSON to and from objects, handed on to Gson.
package com.valvirex.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T toObject(String json, Class<T> type) {
        return json == null || json.isEmpty() ? null : GSON.fromJson(json, type);
    }

    public static Object toObject(String json, Type type) {
        return json == null || json.isEmpty() ? null : GSON.fromJson(json, type);
    }
}
