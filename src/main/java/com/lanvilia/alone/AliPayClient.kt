/*
 * Runs an Alipay payment for a SKU and reports the outcome through PayHelper.countCallback.
 * startPay blocks on the SDK's payV2 call, so it must run off the main thread. It then reads the
 * returned status map and either reports failure at once or asks the server for the order status
 * through checkOrder, whose result OrderStatusCollector handles together with the SDK memo.
 */
package com.lanvilia.alone

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.pay.CgSkuDetail
import com.lanvilia.alone.repository.PayRepository
import com.lanvilia.alone.util.flowOnSingleLifecycle
import com.velnelia.cgnetwork.core.ResResponse
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import calbevan.PayHelper
import calbevan.RequestParams
import calbevan.StringResources.getString

class AliPayClient(private val rootView: IRootView<*>) {
    private val tag = "AliPayClient"

    /**
     * 主动向服务端请求确认订单状态
     * @param orderId 订单ID
     * @return 订单状态的请求结果
     */
    private fun checkOrder(orderId: String): Flow<ResResponse<BaseResult<String>>> {
        // Wraps the repository's order-status call in the view model's doRequest, so the reply
        // arrives as a ResResponse that the collector can branch on.
        return rootView.viewModel.doRequest(RequestParams(true, false)) {
            PayRepository.api.getOrderStatus(orderId)
        }
    }

    @WorkerThread
    fun startPay(sku: CgSkuDetail) {
        val activity = rootView.context as Activity
        val alipay = PayTask(activity)
        val result = alipay.payV2(sku.orderStr, true);
        Log.i(tag, "result:$result")
        // A missing key yields the text "null", which matches neither accepted status and so falls
        // to the failure branch.
        val resultStatus = result["resultStatus"].toString()
        val memo = result["memo"].toString()
        if (TextUtils.equals(resultStatus, "9000") ||
            TextUtils.equals(resultStatus, "8000")
        ) {
            val params = HashMap<String, String?>()
            params["orderId"] = sku.orderId

            rootView.lifecycleScope.launch(Dispatchers.IO) {
                // A null orderId is sent as an empty string rather than skipping the check.
                checkOrder(sku.orderId ?: "").flowOnSingleLifecycle(rootView.lifecycle, Lifecycle.State.CREATED).collect(
                    OrderStatusCollector(memo)
                )
            }
        } else {
            // -1 marks an outcome decided by the SDK result alone, before any server check.
            PayHelper.countCallback?.invoke(
                -1,
                getString(R.string.pay_fail) + ":" + memo
            )
        }
    }
}
