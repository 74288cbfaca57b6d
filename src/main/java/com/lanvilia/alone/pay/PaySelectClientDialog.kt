/*
 * Lets the user choose one of two payment options for a CgSkuDetail and then creates an order for
 * it through the root view's view model. Both check boxes use this dialog as their listener, and
 * it keeps them mutually exclusive while writing the choice into payType. On confirm, a successful
 * order response copies the order fields into the same CgSkuDetail. The object then goes to the
 * WeChat or Alipay client, or success is reported at once for internal users. Other outcomes are
 * reported through PayHelper.countCallback, with code 0 for cancel or exception and -1 for a
 * rejected order.
 */
package com.lanvilia.alone.pay

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.lanvilia.alone.AliPayClient
import com.lanvilia.alone.R
import com.lanvilia.alone.WeChatPayClient
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.databinding.DialogPaySelectClientBinding
import com.lanvilia.alone.repository.PayRepository
import com.lanvilia.alone.util.flowOnSingleLifecycle
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.setOnUnMultiClickListener
import calbevan.PayHelper
import calbevan.RequestParams
import calbevan.WindowUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The cgSkuDetail passed in is changed in place, first payType and later orderStr, orderId and
 * internalUser, so the caller's object holds these values afterwards.
 */
class PaySelectClientDialog(
    private val context: Context,
    private val rootView: IRootView<*>,
    private val cgSkuDetail: CgSkuDetail
) : AppCompatDialog(
    context, R.style.CustomProgressDialog),
    CompoundButton.OnCheckedChangeListener{

    /**
     * Inflated on first access, which happens in onCreate through setContentView.
     */
    private val binding: DialogPaySelectClientBinding by lazy {
        DialogPaySelectClientBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * The order request is built from the whole cgSkuDetail, so payType must already be set when
     * this runs.
     */
    private fun createOrder(orderReqData: CgSkuDetail) = rootView.viewModel.doRequest(RequestParams(true, false)) {
        PayRepository.createOrderInfo(orderReqData)
    }

    private fun setImmersiveMode(target: View?) {
        // A null view is ignored.
        target ?: return
        target.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Unchecked events are ignored, so unchecking the other box here does not loop back. For
     * example, checking cb_weixing sets payType to 2 and clears cbAlipay. Any other button counts
     * as the Alipay box and sets payType to 1.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            if (buttonView?.id == R.id.cb_weixing){
                cgSkuDetail.payType = 2
                binding.cbAlipay.isChecked = false
            }else{
                cgSkuDetail.payType = 1
                binding.cbWeixing.isChecked = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window?.attributes?.let {
            it.width = ScreenUtils.dp2px(context, 295)
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Assigning the attributes back makes the window apply the width and height changed above.
        window?.attributes = window?.attributes

        WindowUtil.setTransparentStatusBar(window)
        //沉浸式
        setImmersiveMode(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Starts at 1, the value onCheckedChanged uses for the Alipay box, and overrides whatever
        // the caller set.
        cgSkuDetail.payType = 1

        // Tapping a row only checks its box, and onCheckedChanged does the rest.
        binding.llAlipay.setOnUnMultiClickListener{
            binding.cbAlipay.isChecked = true
        }

        binding.llWeixin.setOnUnMultiClickListener {
            binding.cbWeixing.isChecked = true
        }

        binding.cbAlipay.setOnCheckedChangeListener(this)
        binding.cbWeixing.setOnCheckedChangeListener(this)

        binding.tvCancelPay.setOnUnMultiClickListener {
            // Cancelling reports code 0 with an empty message.
            PayHelper.countCallback?.invoke(0, "")
            cancel()
        }

        binding.tvConfirmPay.setOnUnMultiClickListener {
            rootView.lifecycleScope.launch(Dispatchers.IO) {
                createOrder(cgSkuDetail)
                    .flowOnSingleLifecycle(rootView.lifecycle, Lifecycle.State.CREATED)
                    .collect {
                        // The dialog closes on any success response, before isOk or data are
                        // checked.
                        it.onSuccess { result ->
                            cancel()
                            val data = result.data
                            if (result.isOk && data != null){
                                data.apply {
                                    cgSkuDetail.orderStr = orderStr
                                    cgSkuDetail.orderId = orderId
                                    cgSkuDetail.internalUser = internalUser
                                    // Internal users get code 1 at once and no payment client is
                                    // started.
                                    if (cgSkuDetail.internalUser){
                                        PayHelper.countCallback?.invoke(1, "支付成功")
                                    }else{
                                        if (cgSkuDetail.payType == 2){
                                            WeChatPayClient(context).pay(cgSkuDetail)
                                        }else{
                                            // payV2 blocks until Alipay returns, so the client is
                                            // started on the IO dispatcher.
                                            rootView.lifecycleScope.launch(Dispatchers.IO){
                                                val client = AliPayClient(rootView)
                                                client.startPay(cgSkuDetail)
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Reached when the response is not OK or carries no data, and it
                                // passes the response message.
                                PayHelper.countCallback?.invoke(-1, result.msg.toString())
                            }
                        }.onErrorException {
                            // A request exception reports code 0 with the exception message.
                            PayHelper.countCallback?.invoke(0, it.message.toString())
                        }
                    }
            }
        }
    }

}
