/*
 * Shows a fixed-width, non-cancelable login dialog whose button starts a TapTap login with the
 * public_profile scope. A successful TapTap login sends the token's kid and macKey to the backend
 * through the root view's view model, and the response is collected on the root view's lifecycle
 * scope. Each success or failure path closes the dialog with cancel(), so the cancel listener is
 * the one place that reports to the optional callback. That report reads the current TapTap
 * account and the user info stored in shared preferences, not which path closed the dialog.
 */
package com.lanvilia.alone.login

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.lanvilia.alone.R
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.databinding.DialogTaptapLogBinding
import com.lanvilia.alone.repository.LoginRepository
import com.lanvilia.alone.util.flowOnSingleLifecycle
import com.velnelia.cgnetwork.core.ResResponse
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.setOnUnMultiClickListener
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import calbevan.RequestParams
import calbevan.Localizer
import calbevan.ToastUtils
import calbevan.WindowUtil

class TapTapLoginDialog(
    private val activity: Activity,
    private val rootView: IRootView<*>,
    private val callback: ((Boolean) -> Unit)?,

    ) : Dialog(activity, R.style.CustomProgressDialog) {

    /**
     * Inflated on first use, which is the setContentView call in onCreate.
     */
    private val binding: DialogTaptapLogBinding by lazy {
        DialogTaptapLogBinding.inflate(LayoutInflater.from(context))
    }

    //设置沉浸式模式
    private fun setImmersiveMode(decorView: View?) {
        // A null view is left unchanged; otherwise the flags hide the status and navigation bars
        // and lay content out behind them.
        if (decorView == null) return
        val uiOptions = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Wraps the backend TapTap login in the view model's request helper; the flow is collected in
     * the login success callback below.
     */
    private fun requestLogin(kid: String, macKey: String): Flow<ResResponse<BaseResult<LoginResult>>> =
        rootView.viewModel.doRequest(
            builder = RequestParams(true, false),
        ) {
            LoginRepository.loginTapTap(kid, macKey)
        }

    private fun onDialogDismissed(di: DialogInterface?) {
        // The callback gets true only when both a TapTap account and stored user info exist; for
        // example, a TapTap login with no stored user info still reports false.
        val currentTapAccount = TapTapLogin.getCurrentTapAccount()
        val sharedUserInfo = SharePreferenceUtil.getUserInfo(activity)
        if (currentTapAccount != null && sharedUserInfo != null) {
            callback?.invoke(true)
        } else {
            callback?.invoke(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        //更改宽高属性
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        // The dialog is 320dp wide, converted to pixels for the current screen, and as tall as its
        // content.
        lp?.width = ScreenUtils.dp2px(context, 320)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back makes the window apply the new size.
        window?.attributes = lp

        WindowUtil.setTransparentStatusBar(window)
        setImmersiveMode(binding.root)

        // Back presses and outside touches cannot close the dialog, so only the cancel() calls in
        // the login flow close it and trigger the listener.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnCancelListener {
            onDialogDismissed(it)
        }

        binding.ivLogin.setOnUnMultiClickListener {
            // The SDK takes the scopes as an array, here only public_profile.
            TapTapLogin.loginWithScopes(activity, setOf("public_profile").toTypedArray(),
                object : TapTapCallback<TapTapAccount> {
                    override fun onSuccess(result: TapTapAccount) {

                        // 登录成功回调
                        rootView.lifecycleScope.launch(Dispatchers.Main.immediate) {
                            // Collection is tied to the root view's lifecycle at the CREATED state
                            // and starts on the main thread without an extra dispatch.
                            requestLogin(result.accessToken.kid, result.accessToken.macKey)
                                .flowOnSingleLifecycle(
                                    rootView.lifecycle,
                                    Lifecycle.State.CREATED
                                )
                                .collect { response ->
                                    response.onSuccess {
                                        val data = this.data
                                        if (this.isOk && data != null) {
                                            // 判断是否要设置实名基础信息
                                            if (data.age == 0) {
                                                // A zero age from the backend shows the real-name
                                                // tip dialog before this dialog closes.
                                                RealNameTipDialog(context, false).build().show()
                                            }
                                            cancel()
                                        } else {
                                            // A response that is not ok, or has no data, shows the
                                            // localized failure text followed by the server
                                            // message.
                                            ToastUtils.show("${Localizer.getMessage("KEY_OF_LOGIN_FAIL")}：${this.msg}")
                                        }
                                        // Closes the dialog after the failure toast too, so the
                                        // callback also runs when the backend rejects the login.
                                        cancel()
                                    }.onErrorException {
                                        // Closes the dialog before toasting the exception message.
                                        cancel()
                                        ToastUtils.show("${Localizer.getMessage("KEY_OF_LOGIN_FAIL")}：${message}")
                                    }
                                }
                        }
                    }

                    // A user abort leaves the dialog open, so the login button can be tapped
                    // again.
                    override fun onCancel() {}

                    override fun onFail(exception: TapTapException) {
                        // 登录失败回调
                        cancel()
                        // An SDK failure closes the dialog, which reports to the callback, then
                        // shows the localized failure text with the exception message.
                        ToastUtils.show("${Localizer.getMessage("KEY_OF_LOGIN_FAIL")}：${exception.message}")
                    }
                })
        }
    }

}
