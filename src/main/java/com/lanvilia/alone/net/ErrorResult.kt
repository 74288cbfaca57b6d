/*
 * Holds the details of a failed network call (code, type, type name, title, message, context) and
 * flattens them into a Parcel so they can be passed between Android components; ErrorResultCreator
 * rebuilds them.
 */
package com.lanvilia.alone.net

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class ErrorResult : Parcelable {
    //错误码
    var code = 0

    //错误码类型
    var type: String? = null

    //错误字符串
    var typeName: String? = null

    //错误提示标题
    var title: String? = null

    //错误提示
    var message: String? = null

    var context: String? = null

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    // ErrorResultCreator reads the properties back in this order.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(type)
        dest.writeString(typeName)
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(context)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorResult> = ErrorResultCreator()
    }
}
