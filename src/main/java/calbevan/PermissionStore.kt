/*
 * Every accessor opens the same private file named by PREF_NAME, so a value written through one
 * helper can be read through any other.
 */
package calbevan

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preferences: agreement and permission flags, the stored android id and the
 * login keys, all in one preferences file.
 */
object PermissionStore {
    /**
     * Changing this name would leave values already saved under the old file unread.
     */
    const val PREF_NAME = "mx_alone_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * A key that was never written reads as false.
     */
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        // apply() updates memory at once and writes to disk in the background, so a read that
        // follows already sees the value.
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * Gives defValue when the key is absent.
     */
    fun getString(context: Context, key: String, defValue: String): String? =
        prefs(context).getString(key, defValue)

    fun putString(context: Context, key: String, value: String?) {
        // A null value removes the key, so a later getString returns its default.
        prefs(context).edit().putString(key, value).apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    /**
     * Grant flags share storage with the other booleans, so a grant key must not reuse another
     * flag's key.
     */
    fun hasGrant(context: Context, key: String): Boolean = getBoolean(context, key)

    fun setGrant(context: Context, key: String, value: Boolean) {
        putBoolean(context, key, value)
    }
}
