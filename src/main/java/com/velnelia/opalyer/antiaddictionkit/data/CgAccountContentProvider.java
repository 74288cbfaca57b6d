/*
 * Serves the user record of a MySQLiteHelper instance through content URIs: query returns its user
 * cursor and insert passes values to insertOrUpdateUser, while delete, update and getType do
 * nothing. onCreate must run first, since it builds the helper and the URI matcher the other calls
 * use.
 */
package com.velnelia.opalyer.antiaddictionkit.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CgAccountContentProvider extends ContentProvider {
    private MySQLiteHelper mySQLiteHelper;
    //URI Matcher
    private UriMatcher matcher;


    /**
     * Ignores the URI, projection, selection and sort order, so every query gets the same cursor.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        //暂时只支持查询user信息
        return mySQLiteHelper.getUserCursor();
    }


    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        //暂时只支持插入或更新User信息
        int match = matcher.match(uri);
        // Only URIs registered in onCreate reach the helper; any other URI is dropped silently,
        // and null is returned either way.
        if (match == 1) {
            mySQLiteHelper.insertOrUpdateUser(values);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        //初始化
        mySQLiteHelper = MySQLiteHelper.Companion.getInstance(getContext());
        matcher = new UriMatcher(UriMatcher.NO_MATCH);

        //添加一些可以匹配的Uri
        for (int i = 1; i < 500; i++) {
            matcher.addURI(CgUidContentProvider.ProviderUnit.URI_AUTHORITY + i, "user", 1);
        }
        return true;
    }
}
