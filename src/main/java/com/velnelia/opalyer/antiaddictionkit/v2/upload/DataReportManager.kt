/*
 * Sends fire-and-forget report requests to two backend paths. Each method returns at once when its
 * event argument is null. Otherwise it builds a JsonObject from the CgAntiAddiction singleton's
 * channel, game and user values, the device id, the app version name and a test flag. It then
 * serialises the object and posts it through HttpUtil with a callback that only logs the outcome.
 * Nothing comes back to the caller: success, a server-side failure and a transport error each end
 * in a debug log line that includes the full params.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.upload

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velnelia.cgcore.provider.DeviceProvider
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import calbevan.ContextSource

object DataReportManager {

    /**
     * 事件上报接口
     *
     * <p> 事件上报接口，只做事件上报使用返回结果不做任何业务操作
     *
     * @param context  上下文
     * @param eventCode  事件码，为空时不上报
     * */
    @Throws(PackageManager.NameNotFoundException::class)
    fun gameEventReport(context: Context?, eventCode: String?) {
        // A null eventCode ends the call before any JSON is built or any request is made, but an
        // empty string is still reported.
        eventCode ?: return
        val params = JsonObject().also {
            it.addProperty("eventCode", eventCode)
            it.addProperty("channelType", CgAntiAddiction.getInstance().channelName)
            it.addProperty("platType", 1)
            // version is null when context is null, and Gson stores that as a JSON null. A failed
            // package lookup throws NameNotFoundException before any request is sent.
            it.addProperty("version", context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName)
            // deviceId is read through ContextSource.context, not the context argument, so a null
            // argument does not change how it is obtained.
            it.addProperty("deviceId", DeviceProvider.getDeviceId(ContextSource.context))
            it.addProperty("platformName", "android")
            it.addProperty("gname", CgAntiAddiction.getInstance().gameName)
            it.addProperty("gindex", CgAntiAddiction.getInstance().sourceGindex)
            it.addProperty("uid", CgAntiAddiction.getInstance().getUserId(context))
            // isTest mirrors isDebugMode as the number 1 or 0.
            if (CgAntiAddiction.getInstance().isDebugMode) {
                it.addProperty("isTest", 1)
            } else {
                it.addProperty("isTest", 0)
            }
        }
        // The callback below captures params, so every log line prints the same object that was
        // serialised here.
        val jsonString: String = params.toString()
        // The anonymous TypeToken subclass keeps the generic type BaseResult<Unit>, which a plain
        // class literal would lose to erasure.
        HttpUtil.post("apitool/v1/mxcms/engine/reportedData/gameEventReport",
            jsonString,
            object : TypeToken<BaseResult<Unit>>() {}.type,
            object : NetCallback<BaseResult<Unit>> {
                override fun onStart() {
                }

                override fun onNext(result: BaseResult<Unit>) {
                    // isOk picks the log line, and only the failure line adds the server's
                    // errorMsg.
                    if (result.isOk) {
                        Log.d("DataReportManager", "上报成功: $params")
                    } else {
                        Log.d("DataReportManager", "${result.errorMsg} 上报失败: $params")
                    }
                }

                // The exception itself is neither logged nor rethrown; only the payload is
                // printed.
                override fun onError(e: Exception?) {
                    Log.d("DataReportManager", "上报错误: $params")
                }

            })
    }

    /**
     * 数据上报接口
     *
     * <p> 上报事件信息
     *
     * @param context Context
     * @param reportEvent 上报事件，为空时不上报
     * */
    fun reportData(context: Context?, reportEvent: String?) {
        // This is the same null guard as in gameEventReport: a null reportEvent skips the request
        // entirely.
        reportEvent ?: return
        val params = JsonObject().also {
            it.addProperty("deviceId", DeviceProvider.getDeviceId(ContextSource.context))
            it.addProperty("platType", 1)
            it.addProperty("channelType", CgAntiAddiction.getInstance().channelName)
            it.addProperty("gindex", CgAntiAddiction.getInstance().sourceGindex)
            it.addProperty("gname", CgAntiAddiction.getInstance().gameName)
            it.addProperty("uid", CgAntiAddiction.getInstance().getUserId(context))
            it.addProperty("platformName", "android")
            // Unlike gameEventReport, this payload adds sourcePlatform and carries the event under
            // reportEvent instead of eventCode.
            it.addProperty("sourcePlatform", CgAntiAddiction.getInstance().sourcePlatFrom)
            it.addProperty("reportEvent", reportEvent)
            if (CgAntiAddiction.getInstance().isDebugMode) {
                it.addProperty("isTest", 1)
            } else {
                it.addProperty("isTest", 0)
            }
            it.addProperty("version", context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName)
        }
        val jsonString: String = params.toString()
        // This posts to a different path from gameEventReport but uses the same logging-only
        // callback.
        HttpUtil.post(
            "apitool/v1/mxcms/engine/reportedData/IndependentReportInfo",
            jsonString,
            object : TypeToken<BaseResult<Unit>>() {}.type,
            object : NetCallback<BaseResult<Unit>> {
                override fun onStart() {

                }

                override fun onNext(result: BaseResult<Unit>) {
                    if (result.isOk) {
                        Log.d("DataReportManager", "上报成功: $params")
                    } else {
                        Log.d("DataReportManager", "${result.errorMsg} 上报失败: $params")
                    }
                }

                override fun onError(e: Exception?) {
                    Log.d("DataReportManager", "上报错误: $params")
                }
            }
        )
    }

}
