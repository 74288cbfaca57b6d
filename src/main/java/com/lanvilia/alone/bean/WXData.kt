/*
 * Holds immutable payment parameters for Gson, where @SerializedName maps each JSON key, such as
 * sign onto paySign; because every parameter has a default, keys that are absent stay empty
 * strings.
 */
package com.lanvilia.alone.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WXData(
    @SerializedName("appid") val appId: String = "",
    @SerializedName("timestamp") val timestamp: String = "",
    @SerializedName("nonceStr") val nonceStr: String = "",
    @SerializedName("packageVal") val packageVal: String = "",
    @SerializedName("prepayId") val prepayId: String = "",
    @SerializedName("partnerId") val partnerId: String = "",
    @SerializedName("sign") val paySign: String = ""
)
