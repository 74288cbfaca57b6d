/*
 * Binds each CgSkuDetail to an item_shop row, putting its title in tv_title and its price plus a
 * purchase label in tv_buy, the view ShopActivity listens on.
 */
package com.lanvilia.alone.pay

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvilia.alone.R

class ShopAdapter : BaseQuickAdapter<CgSkuDetail, BaseViewHolder>(R.layout.item_shop) {

    override fun convert(holder: BaseViewHolder, item: CgSkuDetail) {
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.getView<TextView>(R.id.tv_buy).text = "${item.price} 购买"
    }
}
