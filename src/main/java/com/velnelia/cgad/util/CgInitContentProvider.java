/*
 * A ContentProvider whose only job is to capture the app Context into a static field that the SDK
 * utilities read. Its data methods answer every query, insert, update and delete with null or 0.
 */
package com.velnelia.cgad.util;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CgInitContentProvider extends ContentProvider {

    @SuppressLint("StaticFieldLeak")
    public static Context globalContext;

    public CgInitContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;

    }

    @Override
    public boolean onCreate() {
        // The system calls this when the provider starts, before Application.onCreate. Until then
        // globalContext is null, and any code that reads it will fail.
        globalContext = getContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
