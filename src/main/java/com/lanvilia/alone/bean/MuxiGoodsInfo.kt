package com.lanvilia.alone.bean

import androidx.annotation.Keep
import java.math.BigDecimal

/**
 * A goods entry of the server's price list; the price keeps its scale, e.g. "12.00".
 */
@Keep
class MuxiGoodsInfo {
    var id: String = ""
    var goodsName: String? = null
    var goodsPrice: BigDecimal = BigDecimal.ZERO
}
