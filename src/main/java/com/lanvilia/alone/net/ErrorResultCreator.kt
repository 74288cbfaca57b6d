package com.lanvilia.alone.net

import android.os.Parcel
import android.os.Parcelable

class ErrorResultCreator : Parcelable.Creator<ErrorResult> {
    override fun createFromParcel(source: Parcel): ErrorResult {
        // Reads back the marker so the parcel position stays aligned; all properties keep
        // defaults.
        source.readInt()
        return ErrorResult()
    }

    override fun newArray(size: Int): Array<ErrorResult?> {
        return arrayOfNulls(size)
    }
}
