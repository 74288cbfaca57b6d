/*
 * Shares one stored user record with other apps through a ContentProvider backed by the
 * MySQLiteHelper singleton. onCreate registers 500 authorities, each made by appending a number
 * from 0 to 499 to a base authority, all with path "user" and all mapped to the same code. insert
 * writes only when the URI matches one of them. query returns the stored user cursor for any URI,
 * and update and delete change nothing and return 0.
 */
package com.velnelia.opalyer.antiaddictionkit.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.util.Log

/**
 * 对外共享Provider
 */
class CgUidContentProvider : ContentProvider() {

    object ProviderUnit {
        /**
         * Number of authority variants registered, from "com.cg.CgAntiAddictionAuthority0" through
         * "com.cg.CgAntiAddictionAuthority499".
         */
        const val GAME_COUNT = 500
        const val URI_AUTHORITY = "com.cg.CgAntiAddictionAuthority"
        const val URI_CODE_USER = 1
        const val URI_PATH = "user"
    }

    private lateinit var mySQLiteHelper: MySQLiteHelper

    private lateinit var matcher: UriMatcher

    override fun onCreate(): Boolean {
        // The helper is process-wide, so every provider call and any in-process caller share one
        // database.
        mySQLiteHelper = MySQLiteHelper.getInstance(context!!)

        matcher = UriMatcher(UriMatcher.NO_MATCH)

        for (index in 0.until(ProviderUnit.GAME_COUNT)) {
            matcher.addURI(
                ProviderUnit.URI_AUTHORITY + index, ProviderUnit.URI_PATH,
                ProviderUnit.URI_CODE_USER
            )
        }

        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        Log.d("ZLog MyContentProvider", "query uri:$uri")

        // Returns null when no row is stored; projection, selection, selectionArgs and sortOrder
        // are not applied.
        return mySQLiteHelper.getUserCursor()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // A URI outside the registered set is ignored, and the method returns null whether or not
        // a row was written.
        if (matcher.match(uri) == ProviderUnit.URI_CODE_USER) {
            values?.apply {
                mySQLiteHelper.insertOrUpdateUser(this)
            }
        }
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
