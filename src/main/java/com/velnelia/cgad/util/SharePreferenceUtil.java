/*
 * Wraps one private SharedPreferences file, "CG_SDK_SP", opened lazily from
 * CgInitContentProvider.globalContext. It offers get and put helpers for strings, ints and objects
 * stored as Gson JSON. Writes use apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.velnelia.cgad.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharePreferenceUtil {

    /**
     * This counts every key in the file, including the read record and the cached upload entries.
     */
    public static int dataCount() {
        Map<String, ?> all = getInstance().getAll();
        return all.size();
    }

    /**
     * The field is volatile so the double-checked locking in getInstance sees a fully assigned
     * reference.
     */
    public static volatile SharedPreferences share;

    //需要记录的信息
    public static String KEY_OF_READ_RECORD = "KEY_OF_READ_RECORD";

    public static void delByKey(String key) {
        //判断key是否存在
        if (!getInstance().contains(key)) {
            return;
        }

        // The editor is reached only for keys that exist, because the contains check above returns
        // early for missing ones.
        final SharedPreferences.Editor editor = getInstance().edit();
        editor.remove(key);
        editor.apply();

    }

    public static Map<String, ?> getAllData() {
        try {
            // A failure returns null, which getAllCacheUploadList checks before iterating.
            return getInstance().getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取实例
     */
    public static SharedPreferences getInstance() {
        // The outer check skips the lock once the file is open. The inner check stops two threads
        // that both saw null from opening it twice. globalContext must already be set at this
        // point.
        if (share == null) {
            synchronized (SharePreferenceUtil.class) {
                if (share == null) {
                    share = CgInitContentProvider.globalContext.getSharedPreferences("CG_SDK_SP", Context.MODE_PRIVATE);
                }
            }
        }
        return share;
    }


    /**
     * 获取键值对
     */
    public static int getIntValue(String key) {
        return getInstance().getInt(key, 0);
    }

    /**
     * 获取键值对
     */
    public static String getValue(String key) {
        // A missing key returns an empty string, not null.
        return getInstance().getString(key, "");
    }


    /**
     * 获取键值对
     */
    public static <T> T getValue(String key, Class<T> clazz) {
        // A missing or empty value gives null. Anything else is parsed by CgGsonUtil into the
        // requested class.
        String value = getInstance().getString(key, "");
        if (value != null && !value.isEmpty()) {
            return CgGsonUtil.fromJson(value, clazz);
        } else {
            return null;
        }
    }

    /**
     * 设置键值对
     */
    public static void putValue(String key, String value) {
        final SharedPreferences.Editor editor = getInstance().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 设置键值对
     */
    public static void putValue(String key, int value) {
        final SharedPreferences.Editor editor = getInstance().edit();
        editor.putInt(key, value);
        editor.apply();

    }


    /**
     * 设置键值对
     */
    public static <T> void putValue(String key, T value) {
        // String and int arguments bind to the specific overloads above. Other objects, such as
        // CgAdReadRecord, are stored here as JSON and read back with getValue(key, clazz).
        final SharedPreferences.Editor editor = getInstance().edit();
        String json = CgGsonUtil.toJson(value);
        editor.putString(key, json);
        editor.apply();

    }


}
