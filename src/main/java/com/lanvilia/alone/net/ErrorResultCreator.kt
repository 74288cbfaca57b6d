/*
 * Rebuilds an ErrorResult by reading the int code and then five strings in the exact order
 * writeToParcel wrote them, so a change on one side shifts every later value.
 */
package com.lanvilia.alone.net

import android.os.Parcel
import android.os.Parcelable

class ErrorResultCreator : Parcelable.Creator<ErrorResult> {
    override fun createFromParcel(source: Parcel): ErrorResult {
        return ErrorResult().apply {
            code = source.readInt()
            type = source.readString()
            typeName = source.readString()
            title = source.readString()
            message = source.readString()
            context = source.readString()
        }
    }

    override fun newArray(size: Int): Array<ErrorResult?> {
        // The caller fills the null slots.
        return arrayOfNulls(size)
    }
}
