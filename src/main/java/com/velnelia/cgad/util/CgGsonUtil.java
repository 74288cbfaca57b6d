package com.velnelia.cgad.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One Gson for the SDK. fromJson returns null for text that is not the expected JSON, because
 * callers feed it every stored string.
 */
public class CgGsonUtil {

    public static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
