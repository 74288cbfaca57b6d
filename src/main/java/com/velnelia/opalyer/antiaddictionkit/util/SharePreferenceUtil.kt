/*
 * Persists play time, the first-launch flag, the environment, the device id and the logged-in
 * user's JSON in one private SharedPreferences file, writing with commit so each call blocks until
 * the data is saved. User info is also cached in memory: updateUserInfo marks the cache stale,
 * getUserInfo reloads and parses it when it is stale or empty, and deleteUserInfo drops both
 * copies. Each of these changes is also passed to DataHelper. Calls with a null context do nothing
 * or return a default, except that getUserInfo can still return its cache.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.annotation.SuppressLint
import android.content.Context
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.data.DataHelper
import java.util.concurrent.atomic.AtomicBoolean

object SharePreferenceUtil {
    private const val ANTI_ADDICTION_SP_NAME = "ANTI_ADDICTION_SP_NAME"
    private const val KEY_OF_PLAY_TIME = "KEY_OF_PLAY_TIME"
    private const val KYE_OF_IS_FIRST_IN = "KYE_OF_IS_FIRST_IN"
    private const val KYE_OF_ENV = "KYE_OF_ENV"
    private const val KYE_OF_ANDROID_ID = "KYE_OF_ANDROID_ID"
    private const val PREFIX_KEY_OF_USER_INFO = "PREFIX_KEY_OF_USER_INFO_NEW"
    fun savePlayTime(context: Context?, time: Long) {
        if (context == null) {
            return
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().putLong(KEY_OF_PLAY_TIME, time).commit()
    }

    fun resetPlayTime(context: Context?) {
        if (context == null) {
            return
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().putLong(KEY_OF_PLAY_TIME, 0L).commit()
    }

    fun getPlayTime(context: Context?): Long {
        if (context == null) {
            return 0L
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        return pref.getLong(KEY_OF_PLAY_TIME, 0L)
    }

    @SuppressLint("ApplySharedPref")
    fun updateIsFirstIn(context: Context?) {
        if (context == null) {
            return
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().putBoolean(KYE_OF_IS_FIRST_IN, false).commit()
    }

    fun isFirstIn(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        // Defaults to true, so it reads true until updateIsFirstIn has stored false.
        return pref.getBoolean(KYE_OF_IS_FIRST_IN, true)
    }

    @SuppressLint("ApplySharedPref")
    fun saveEnv(context: Context?, env: String) {
        if (context == null) {
            return
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().putString(KYE_OF_ENV, env).commit()
    }

    fun getEnv(context: Context?): String {
        return context?.run {
            val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
            pref.getString(KYE_OF_ENV, "") ?: ""
        } ?: ""
    }


    @SuppressLint("ApplySharedPref")
    fun updateAndroidId(context: Context?, androidId: String) {
        if (context == null) {
            return
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().putString(KYE_OF_ANDROID_ID, androidId).commit()
    }

    fun getAndroidId(context: Context?): String? {
        if (context == null) {
            // A null context gives an empty string, the same as an id that was never saved.
            return ""
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        return pref.getString(KYE_OF_ANDROID_ID, "")
    }

    /**
     * In-memory copy of the parsed user, used only while readUserFlag is false.
     */
    private var currentUserInfo: LoginResult? = null
    /**
     * True means the cache is stale; it starts true so the first read goes to disk, and only
     * getUserInfo sets it to false.
     */
    private val readUserFlag = AtomicBoolean(true)

    @SuppressLint("ApplySharedPref")
    fun updateUserInfo(context: Context?, userInfo: String?) {
        if (context == null || userInfo == null) {
            return
        }
        // Marks the cache stale instead of storing the parsed object, so the next getUserInfo
        // rereads from preferences.
        readUserFlag.set(true)
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().putString(PREFIX_KEY_OF_USER_INFO, userInfo).commit()
        val parseResult = userInfo.run {
            CgGsonUtil.fromJson(this, LoginResult::class.java)
        }
        // Mirrors the new login into DataHelper alongside the preferences copy.
        DataHelper.updateLoginResult(context, parseResult)
    }

    fun deleteUserInfo(context: Context?) {
        if (context == null) {
            return
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        pref.edit().remove(PREFIX_KEY_OF_USER_INFO).commit()
        // Clearing the cache is enough here, because getUserInfo skips a null cache regardless of
        // the flag.
        currentUserInfo = null
        // An empty LoginResult rather than null is handed to DataHelper.
        DataHelper.updateLoginResult(context, LoginResult())
    }

    fun getUserInfo(context: Context?): LoginResult? {
        // Fast path for a cached user that has not been marked stale.
        if (currentUserInfo != null && !readUserFlag.get()) {
            return currentUserInfo
        }
        if (context == null) {
            return null
        }
        val pref = context.getSharedPreferences(ANTI_ADDICTION_SP_NAME, Context.MODE_PRIVATE)
        val result = pref.getString(PREFIX_KEY_OF_USER_INFO, "").run {
            return@run CgGsonUtil.fromJson(this@run, LoginResult::class.java)
        } ?: if (CgAntiAddiction.getInstance().isFindUserOnDisk) {
            DataHelper.getLoginResult(context)
        } else {
            null
        }
        // Caches even a null result and clears the stale flag; a null cache still forces a reread
        // next time.
        currentUserInfo = result
        readUserFlag.set(false)
        return result
    }
}
