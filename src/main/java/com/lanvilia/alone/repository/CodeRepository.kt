/*
 * Requests a code of a given type from the server and returns the server's BaseResult unchanged.
 */
package com.lanvilia.alone.repository

import com.google.gson.JsonObject
import com.velnelia.cgcore.provider.DeviceProvider
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import calbevan.CodeApi
import calbevan.ContextSource

object CodeRepository {
    val api by lazy {
        CodeApi.create()
    }

    /**
     * The body carries the device id, a fixed gindex, the current anti-addiction token and the
     * type, all sent through the lazily created CodeApi.
     */
    suspend fun requestCode(type: Int): BaseResult<String> {
        val token = CgAntiAddiction.getInstance().getToken(ContextSource.application)
        val bodyJson = JsonObject()
        bodyJson.addProperty("deviceId", DeviceProvider.getDeviceId(ContextSource.application))
        bodyJson.addProperty("gindex", "YOUR_GINDEX")
        bodyJson.addProperty("token", token)
        bodyJson.addProperty("type", type)
        return api.send(bodyJson)
    }
}
