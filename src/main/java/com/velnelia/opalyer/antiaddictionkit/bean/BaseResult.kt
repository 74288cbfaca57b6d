/*
 * Holds a result code, a payload, a success flag and two message sources, and errorMsg prefers the
 * plain msg text, then the nested ErrorResult's message, else null.
 */
package com.velnelia.opalyer.antiaddictionkit.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lanvilia.alone.net.ErrorResult

@Keep
class BaseResult<T> : Parcelable {
    var code = 0
    var data: T? = null
    var isOk = false
    var msg: String = ""
    var message: ErrorResult? = null

    val errorMsg: String?
        get() = if (msg.length > 0) {
            msg
        } else if (message != null && message!!.message != null && message!!.message
                ?.isNotEmpty() == true
        ) {
            message!!.message
        } else null


    class Creator : Parcelable.Creator<BaseResult<*>> {
        override fun createFromParcel(parcel: Parcel): BaseResult<*> {
            parcel.readInt()
            return BaseResult<Any>()
        }

        override fun newArray(size: Int): Array<BaseResult<*>?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseResult<*>> = Creator()
    }
}
