/*
 * Holds mutable order fields with empty or zero defaults; @Keep keeps the class during code
 * shrinking.
 */
package com.lanvilia.alone.bean

import androidx.annotation.Keep

@Keep
class PlaceOrder {
    var orderId: String = ""
    var orderStr: String = ""
    var orderPrice: Double = 0.0
    var goodsName: String = ""
    var productId: String = ""
    var internalUser: Boolean = false
}
