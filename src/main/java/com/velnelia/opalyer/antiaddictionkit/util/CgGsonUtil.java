package com.velnelia.opalyer.antiaddictionkit.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 工具类
 */
public class CgGsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * An empty or null text gives null; a parse error is thrown to the caller.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }
}
