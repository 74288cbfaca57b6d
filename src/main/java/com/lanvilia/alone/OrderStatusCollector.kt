/*
 * Turns the server's order-status reply into a single PayHelper.countCallback call. A success
 * response with an ok result reports 1 only when its data is "TRADE_SUCCESS"; every other outcome
 * reports 0, and a failed request reuses the memo from AliPayClient.
 */
package com.lanvilia.alone

import com.velnelia.cgnetwork.core.ResResponse
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import kotlinx.coroutines.flow.FlowCollector
import calbevan.PayHelper
import calbevan.StringResources.getString

class OrderStatusCollector(private val memo: String): FlowCollector<ResResponse<BaseResult<String>>> {
    override suspend fun emit(value: ResResponse<BaseResult<String>>) {
        value.onSuccess {
            if (it.isOk){
                val status = it.data
                // The data is compared through toString(), so a null status becomes "null" and is
                // reported as a failure with that text.
                if ("TRADE_SUCCESS" == status.toString()) {
                    PayHelper.countCallback?.invoke(
                        1,
                        getString(R.string.pay_success)
                    )
                } else {
                    PayHelper.countCallback?.invoke(
                        0,
                        getString(R.string.pay_fail) + ":" + status
                    )
                }
            }else{
                PayHelper.countCallback?.invoke(
                    0,
                    getString( R.string.order_check_error)
                )
            }
        }.onError {
            PayHelper.countCallback?.invoke(0, getString( R.string.pay_fail) + ":" + memo)
        }
    }
}
