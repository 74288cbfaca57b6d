/*
 * Starts a WeChat app payment from a SKU whose orderStr carries prepay data as JSON. pay registers
 * the app, checks that WeChat is installed, parses orderStr into WXData, copies its fields into a
 * lazily built PayReq and sends it. Each failure reports code 0 with a localized message through
 * PayHelper's count callback, if one is set. orderData and payReq are instance state reused across
 * calls, so fillPayReq must follow parsing and precede sendPayRequest.
 */
package com.lanvilia.alone

import android.content.Context
import androidx.annotation.WorkerThread
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.lanvilia.alone.bean.WXData
import com.lanvilia.alone.pay.CgSkuDetail
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import calbevan.PayHelper
import calbevan.StringResources

/**
 * 微信支付接入工具类
 **/
class WeChatPayClient(
    private val mContext: Context
) {
    private val TAG = "WXClient"

    private val mWXAPI by lazy { WXAPIFactory.createWXAPI(mContext, null) }
    private val payReq by lazy { PayReq() }
    /**
     * Overwritten on every pay call past the install check, including with null when parsing
     * fails.
     */
    private var orderData: WXData? = null

    /**
     * With no order the method returns, and payReq keeps whatever fields an earlier call set.
     */
    private fun fillPayReq() {
        if (orderData == null) {
            return
        }
        payReq.appId = "YOUR_WECHAT_APP_ID"
        payReq.partnerId = orderData?.partnerId //商户号
        payReq.prepayId = orderData?.prepayId  //预支付交易会话ID
        payReq.packageValue = orderData?.packageVal
        payReq.nonceStr = orderData?.nonceStr
        payReq.timeStamp = orderData?.timestamp.toString()
        payReq.sign = orderData?.paySign
    }

    private fun sendPayRequest() {
        mWXAPI.registerApp("YOUR_WECHAT_APP_ID")
        mWXAPI.sendReq(payReq) //调起微信
    }

    /**
     * Parsing, the send and any callbacks run on the calling thread.
     */
    @WorkerThread
    fun pay(sku: CgSkuDetail) {
        mWXAPI.registerApp("YOUR_WECHAT_APP_ID")
        // Without WeChat installed, it reports 0 and returns before touching orderStr.
        if (mWXAPI.isWXAppInstalled.not()) {
            PayHelper.getCountCallback()?.invoke(0, StringResources.getString(R.string.phone_not_have_weichat))
            return
        }
        try {
            // A null or unparsable orderStr leaves orderData null, so nothing is sent and the
            // failure callback fires.
            orderData = sku.orderStr?.let {
                try {
                    GsonUtils.fromJson<WXData>(it, WXDataTypeToken().type)
                } catch (e: Exception) {
                    null
                }
            }
            orderData?.also {
                fillPayReq()
                sendPayRequest()
            } ?: PayHelper.getCountCallback()?.invoke(
                0,
                StringResources.getString(R.string.pay_fail)
            )
        } catch (e: Throwable) {
            // Any other throwable while filling or sending is reported as pay_fail with the
            // throwable's message appended.
            PayHelper.getCountCallback()?.invoke(
                0,
                StringResources.getString(R.string.pay_fail) + ":${e.message}"
            )
        }
    }

    /**
     * TypeToken's constructor is protected, so this subclass supplies Gson with the WXData Type.
     */
    class WXDataTypeToken : TypeToken<WXData>()
}
