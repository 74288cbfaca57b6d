/*
 * Receives WeChat payment results and turns them into a status callback. onCreate, and onNewIntent
 * for a reused instance, pass the intent to the IWXAPI, which calls onReq or onResp. On a
 * successful payment, it takes the order id from PayRepository.currentSku and asks the server for
 * the order status through checkOrder. It then reports the outcome through
 * PayHelper.countCallback, with 1 for success and 0 otherwise, while failures and cancellations
 * report 0 at once. Every payment branch ends in finish, and in the order-check case this happens
 * once the status arrives.
 */
package com.lanvilia.alone.wxapi

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lanvilia.alone.R
import com.lanvilia.alone.base.BaseViewModel
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.repository.PayRepository
import com.lanvilia.alone.util.flowOnSingleLifecycle
import com.velnelia.cgnetwork.core.ResResponse
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import calbevan.ChannelProvider
import calbevan.PayHelper
import calbevan.RequestParams
import calbevan.StringResources

class WXPayEntryActivity : AppCompatActivity(),
    IRootView<BaseViewModel>,
    IWXAPIEventHandler {

    /**
     * Backing field for the progressDialog property.
     */
    private var dialog: AppCompatDialog? = null
    /**
     * Created lazily from this activity's ViewModelProvider and exposed as viewModel.
     */
    private val rootViewModel: BaseViewModel by lazy { ViewModelProvider(this).get(BaseViewModel::class.java) }
    override val lifecycleOwner: LifecycleOwner = this

    /**
     * Set in onCreate. onNewIntent dereferences it with !!, so it relies on onCreate having run
     * first.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Wraps the order-status request for orderId in viewModel.doRequest and returns the Flow of
     * ResResponse that onResp collects.
     */
    private fun checkOrder(orderId: String): Flow<ResResponse<BaseResult<String>>> =
        viewModel.doRequest(RequestParams(true, false)) {
            PayRepository.api.getOrderStatus(orderId)
        }

    /**
     * An exception thrown by finish is printed and swallowed, so the error and cancel branches of
     * onResp still return normally.
     */
    private fun finishSafely() {
        try {
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override val context: Context?
        get() = this

    override var progressDialog: AppCompatDialog?
        get() = dialog
        set(value) {
            dialog = value
        }

    override val viewModel: BaseViewModel
        get() = rootViewModel

    /**
     * The check is for API level 26 exactly, so level 27 still gets the orientation. Any Throwable
     * raised while setting it is swallowed.
     */
    private fun applyOrientation(landscape: Boolean) {
        try {
            // Android 8.0 上不设置屏幕方向
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                return
            }
            val orientation = if (landscape) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            // The orientation is written only when it differs from the one already requested.
            if (requestedOrientation != orientation) {
                requestedOrientation = orientation
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * A null channel value defaults to landscape. Any other value, such as portrait, gives false
     * and therefore SENSOR_PORTRAIT.
     */
    private val isLandscape by lazy {
        val orientation = ChannelProvider.get("SCREEN_ORITENSION") ?: "landscape"
        orientation == "landscape"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initRootView()
        applyOrientation(isLandscape)

        // The API is created here and at once asked to dispatch the launching intent, which ends
        // in onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        wxApi?.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent before that intent is handed to
        // the SDK.
        setIntent(intent)
        wxApi!!.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored, and only responses are acted on.
     */
    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Responses of any type other than payment are ignored and do not finish the activity.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                val detail = PayRepository.currentSku
                val orderId = detail?.orderId
                if (orderId != null && orderId.isNotEmpty()) {

                    // The status check runs on the IO dispatcher and is collected through
                    // flowOnSingleLifecycle at the CREATED state.
                    lifecycleScope.launch(Dispatchers.IO) {
                        checkOrder(orderId)
                                .flowOnSingleLifecycle(lifecycle, Lifecycle.State.CREATED)
                                .collectLatest {
                                    it.onSuccess {
                                        // A success response whose isOk is false reports
                                        // order_check_error with code 0.
                                        if (isOk) {
                                            // Only a payload whose text is exactly TRADE_SUCCESS
                                            // counts as paid. Any other payload is appended after
                                            // a colon to the pay_fail text.
                                            if ("TRADE_SUCCESS" == data.toString()) {
                                                Log.i("wxpay", "onResp success")
                                                PayHelper.countCallback?.invoke(1, StringResources.getString(R.string.pay_success))
                                            } else {
                                                PayHelper.countCallback?.invoke(0, StringResources.getString(R.string.pay_fail) + ":" + data)
                                            }
                                        } else {
                                            PayHelper.countCallback?.invoke(0, StringResources.getString(R.string.order_check_error))
                                        }
                                    }.onError {
                                        PayHelper.countCallback?.invoke(0, StringResources.getString(R.string.pay_fail))
                                    }
                                    // The stored SKU is cleared after each collected result, so a
                                    // later response cannot reuse this order id.
                                    PayRepository.currentSku = null
                                    finish()
                                }
                    }
                } else {
                    // A success with a null or empty order id finishes without invoking the
                    // callback.
                    finish()
                }
            }
            // ERR_COMM reports pay_fail, and every other code, including user cancel, reports
            // pay_cancel.
            BaseResp.ErrCode.ERR_COMM -> {
                PayHelper.countCallback?.invoke(0, StringResources.getString(R.string.pay_fail))
                finishSafely()
            }
            else -> {
                PayHelper.countCallback?.invoke(0, StringResources.getString(R.string.pay_cancel))
                finishSafely()
            }
        }
    }
}
