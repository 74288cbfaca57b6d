/*
 * Describes a purchasable item and its order (goods id, price, package, SKU, order data, payment
 * and action types, user id) as a data class that can be sent through a Parcel; CgSkuDetailCreator
 * reads the values back in the order writeToParcel writes them.
 */
package com.lanvilia.alone.pay

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CgSkuDetail(
    var goodsId: Int = 0,
    var title: String? = null,
    var price: String? = null,
    var pkgName: String? = null,
    var sku: String? = null,
    var orderStr: String? = null,
    var orderId: String? = null,
    var internalUser: Boolean = false,
    var payType: Int = 0,
    var actionType: Int = 0,
    var sdkUserID: String = "",

    ) : Parcelable {
    /**
     * Computed on every read from the decimal text of goodsId. It is declared in the class body,
     * so it is left out of equals, copy, toString and the Parcel.
     */
    var isOnce: Boolean = false
        get() = "dc_new_move_intad_099" == goodsId.toString() ||
                "dc_new_move_intad_099" == goodsId.toString()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(goodsId)
        dest.writeString(title)
        dest.writeString(price)
        dest.writeString(pkgName)
        dest.writeString(sku)
        dest.writeString(orderStr)
        dest.writeString(orderId)
        // internalUser is stored as an int, 1 or 0.
        dest.writeInt(if (internalUser) 1 else 0)
        dest.writeInt(payType)
        dest.writeInt(actionType)
        dest.writeString(sdkUserID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CgSkuDetail> = CgSkuDetailCreator()
    }
}
