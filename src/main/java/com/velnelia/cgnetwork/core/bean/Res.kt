/*
 * Wraps a response status, message and payload, decides success from the status, and lets callers
 * chain success and failure handlers, each of which returns the same instance.
 */
package com.velnelia.cgnetwork.core.bean

import androidx.annotation.Keep

/**
 * 响应包装类
 * @param status 响应状态
 * @param msg    响应描述
 * @param data   响应数据
 *
 */
@Keep
open class Res<T>(
    var status: Int = ResCode.INIT.code,
    var msg: String = "",
    var data: T? = null,
) {

    var isFromLocaleCache: Boolean = false


    var isPassSuccess = false
    fun isSuccess(): Boolean {
        // With isPassSuccess set, any status of at least 1 counts as success, so 2 passes;
        // otherwise only exactly 1 does.
        return if (isPassSuccess) status >= ResCode.OK.code else status == ResCode.OK.code
    }

    inline fun onSuccess(action: (T?) -> Unit): Res<T> {
        if (isSuccess()) action(data)
        return this
    }

    inline fun onFailure(action: (status: Int, msg: String) -> Unit): Res<T> {
        if (!isSuccess()) action(status, msg)
        return this
    }
}
