/*
 * Rebuilds a CgSkuDetail by reading values in the order CgSkuDetail.writeToParcel wrote them and
 * passing them by position to the primary constructor.
 */
package com.lanvilia.alone.pay

import android.os.Parcel
import android.os.Parcelable

class CgSkuDetailCreator : Parcelable.Creator<CgSkuDetail> {
    override fun createFromParcel(source: Parcel): CgSkuDetail {
        val i = source.readInt()
        val t= source.readString()
        val p= source.readString()
        val pk = source.readString()
        val s = source.readString()
        val o = source.readString()
        val oi = source.readString()
        // Any non-zero int becomes true, which matches the 1 written for true.
        val im = source.readInt() != 0
        val pt = source.readInt()
        val at= source.readInt()
        val sdkUserID= source.readString()
        var ir= CgSkuDetail(i,t,p,pk,s,o,oi,im,pt,at,sdkUserID)
        return ir
    }

    override fun newArray(size: Int): Array<CgSkuDetail?> {
        return arrayOfNulls(size)
    }
}
