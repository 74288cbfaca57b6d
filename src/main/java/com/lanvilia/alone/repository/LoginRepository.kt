/*
 * Logs users in and keeps their data on the device. loginTapTap posts kid, macKey, gindex and
 * source platform to LoginApi, and a successful result goes through onLoginSuccess. That step
 * reports the event, stores uid and age in PermissionStore and saves the result as JSON in
 * SharePreferenceUtil. Names and passwords are read back through CgAntiAddiction, and clearLogin
 * resets the stored keys and deletes CgAntiAddiction's user info.
 */
package com.lanvilia.alone.repository

import android.content.Context
import android.os.SystemClock
import com.google.gson.JsonObject
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import calbevan.ContextSource
import calbevan.LoginApi
import calbevan.PermissionStore

object LoginRepository {
    /**
     * Keys in the PermissionStore preferences file; clearLogin resets all six.
     */
    private const val KEY_USER_ID = "MX_KEY_OF_USER_ID"
    private const val KEY_USER_ID_MX = "MX_KEY_OF_USER_ID_MX"
    private const val KEY_USER_NAME = "MX_KEY_OF_USER_NAME"
    private const val KEY_USER_AGE = "MX_KEY_OF_USER_AGE"
    private const val KEY_USER_PWD = "MX_KEY_OF_USER_PWD"
    private const val KEY_HAD_LOGIN = "MX_KEY_OF_HAD_LOGIN_SUCCESS"

    val api: LoginApi by lazy {
        LoginApi.create()
    }

    suspend fun loginTapTap(kid: String, macKey: String): BaseResult<LoginResult> {
        val bodyJson = JsonObject()
        bodyJson.addProperty("gindex", "YOUR_GINDEX")
        bodyJson.addProperty("kid", kid)
        bodyJson.addProperty("macKey", macKey)
        bodyJson.addProperty("sourcePlatFrom", CgAntiAddiction.getInstance().sourcePlatFrom.toString())
        val ret = api.login(bodyJson)
        // Only successful results are stored; a failed result is returned without touching local
        // data.
        if (ret.isOk) {
            onLoginSuccess(ret)
        }
        return ret
    }

    fun saveAge(context: Context?, age: Int) {
        // A null context makes the save a no-op, and the getters below return an empty string
        // instead.
        if (context == null) return
        PermissionStore.putInt(context, KEY_USER_AGE, age)
    }

    fun saveUid(context: Context?, uid: String) {
        if (context == null) return
        PermissionStore.putString(context, KEY_USER_ID_MX, uid)
    }


    fun getSavedName(context: Context?): String {
        if (context == null) return ""
        return CgAntiAddiction.getInstance().getUserName(context)
    }

    fun getSavedPassword(context: Context?): String {
        if (context == null) return ""
        return CgAntiAddiction.getInstance().getPwd(context)
    }

    fun getUserInfo(context: Context): LoginResult? {
        val data = SharePreferenceUtil.getUserInfo(context)
        return data
    }

    fun onLoginSuccess(loginResult: BaseResult<LoginResult>) {
        DataReportManager.reportData(ContextSource.application, "login_success")
        // With no data, uid is stored as an empty string and age as 0, the same values clearLogin
        // writes.
        saveUid(ContextSource.application, loginResult.data?.uid?.toString() ?: "")
        saveAge(ContextSource.application, loginResult.data?.age ?: 0)
        // elapsedRealtime counts from device boot, so this timestamp can only be compared with
        // readings taken since that boot.
        loginResult.data?.time = SystemClock.elapsedRealtime()
        val saveData = CgGsonUtil.toJson(loginResult.data)
        SharePreferenceUtil.updateUserInfo(ContextSource.application, saveData)
    }

    fun clearLogin(context: Context?) {
        if (context == null) return
        // runCatching swallows preference errors so that deleteUserInfo below still runs; commit
        // writes synchronously.
        runCatching {
            val preferences = context.getSharedPreferences(PermissionStore.PREF_NAME, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(KEY_USER_ID, "")
            editor.putString(KEY_USER_ID_MX, "")
            editor.putString(KEY_USER_NAME, "")
            editor.putInt(KEY_USER_AGE, 0)
            editor.putString(KEY_USER_PWD, "")
            editor.putBoolean(KEY_HAD_LOGIN, false)
            editor.commit()
        }
        CgAntiAddiction.getInstance().deleteUserInfo(context)
    }
}
