/*
 * Places a payment order for a CgSkuDetail through OrderApi and remembers which goods the last
 * successful order was for. currentSku is cleared when each request starts and set only when the
 * result isOk. While a request is pending or after it fails, currentSku is null.
 */
package com.lanvilia.alone.repository

import com.google.gson.JsonObject
import com.lanvilia.alone.bean.PlaceOrder
import com.lanvilia.alone.pay.CgSkuDetail
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import calbevan.ContextSource
import calbevan.OrderApi
import calbevan.SignUtil

object PayRepository {

    val api by lazy {
        OrderApi.create()
    }

    var currentSku: CgSkuDetail? = null

    suspend fun createOrderInfo(goods: CgSkuDetail): BaseResult<PlaceOrder> {
        currentSku = null
        val token = CgAntiAddiction.getInstance().getToken(ContextSource.application)

        val bodyJson = JsonObject()
        bodyJson.addProperty("appId", "YOUR_APP_ID")
        bodyJson.addProperty("channelType", 1)
        bodyJson.addProperty("goodsId", goods.goodsId)
        bodyJson.addProperty("token", token)
        bodyJson.addProperty("sourcePlatfrom", CgAntiAddiction.getInstance().sourcePlatFrom.toString())
        bodyJson.addProperty("sourceGindex", CgAntiAddiction.getInstance().sourceGindex.toString())
        // The signature covers the app secret joined to goodsId with '&', so the goodsId sent in
        // the body must match the one signed.
        val signStr = "YOUR_APP_SECRET&${goods.goodsId}"
        val sign = SignUtil.sign(signStr)
        bodyJson.addProperty("sign", sign)
        bodyJson.addProperty("payType", goods.payType)
        // payType and userID come straight from the CgSkuDetail; the order is sent with
        // channelType 1.
        bodyJson.addProperty("userID", goods.sdkUserID)

        val ret = api.createOrder(bodyJson)
        if (ret.isOk) {
            currentSku = goods
        }
        return ret
    }
}
