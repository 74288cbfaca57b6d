/*
 * Lists status codes with default messages: 1 means success, -999999 is the unset state, and the
 * negative codes from -999 to -1010 name kinds of failure.
 */
package com.velnelia.cgnetwork.core.bean

import androidx.annotation.Keep

@Keep
enum class ResCode(val code: Int, val message: String) {
    OK(1, "响应成功"),
    /**
     * Res uses this as its status before any response sets one.
     */
    INIT(-999999, "初始化状态码"),
    LOAD_MORE_ERROR(-999, "加载更多失败"),

    UNKNOWN_ERROR(-1000, "服务器或网络异常，请稍后再试~"),
    PARSE_ERROR(-1001, "服务器返回数据格式异常"),
    NETWORK_ERROR(-1002, "服务器或网络异常，请稍后再试~"),
    HTTP_ERROR(-1003, "HTTP协议错误"),
    SSL_ERROR(-1004, "SSL证书错误"),
    TIME_OUT(-1005, "网络链接超时"),
    UNAUTHORIZED(-1006, "权限错误"),
    SERVICE_ERROR(-1007, "服务器或网络异常，请稍后再试~"),

    TOKEN_OUT(-1010, "TOKEN失效")

}
