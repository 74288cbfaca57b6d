/*
 * Handles game lifecycle callbacks for a TapTap login tied to an anti-addiction (real-name) kit.
 * callLoginOnlyInterface takes the current TapTap account's kid and macKey and sends them through
 * the root view's view model to LoginRepository, collecting the response while the activity is at
 * least CREATED. When no account exists, it shows the login dialog instead. Age and user-id
 * lookups go through the CgAntiAddiction singleton and fall back to 0 or "" when it throws.
 * showWelcome uses that age to decide whether MainActivity's welcome tips are due.
 */
package com.lanvilia.alone

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.login.TapTapLoginDialog
import com.lanvilia.alone.repository.LoginRepository
import com.lanvilia.alone.util.flowOnSingleLifecycle
import com.velnelia.cgnetwork.core.ResResponse
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.taptap.sdk.login.TapTapLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import calbevan.GameLifecycleCallbacks
import calbevan.Localizer
import calbevan.RequestParams
import calbevan.ToastUtils

internal object DiffOfLogin : GameLifecycleCallbacks {
    private val TAG = "DiffOfLogin"

    /**
     * doRequest wraps the repository call, so the caller gets a Flow of responses and not a single
     * result.
     */
    private fun loginTapTap(
        view: IRootView<*>,
        kid: String,
        macKey: String
    ): Flow<ResResponse<BaseResult<LoginResult>>> =
        view.viewModel.doRequest(RequestParams(true, false)) { LoginRepository.loginTapTap(kid, macKey) }

    override fun onAppCreate(application: Application) {
        super.onAppCreate(application)
    }

    override fun onActivityCreated(activity: Activity) {
    }

    override fun showWelcome(activity: Activity) {
        // An age above zero counts as real-name verified. Since getAge2 yields 0 on any exception,
        // a failed lookup counts as unverified.
        val isRealName = getAge2(activity) > 0
        Log.d("showWelcome", "isRealName" + isRealName + ",isShow" + CgAntiAddiction.getInstance().isFirstWelcome())
        if (isRealName) {
            // The flag is cleared even when the activity is not a MainActivity, so the tips are
            // not requested again while it stays false.
            if (CgAntiAddiction.getInstance().isFirstWelcome) {
                val mainAty = activity as? MainActivity
                mainAty?.checkWelcomeTips()
                CgAntiAddiction.getInstance().isFirstWelcome = false
            }
        }
    }

    /**
     * The dialog needs a MainActivity. For any other activity nothing is shown and the listener is
     * never called. Here a failed dialog reports "2", not "0".
     */
    override fun showLoginDialog(context: Activity, s: String, listener: ((String) -> Unit)?) {
        (context as? MainActivity)?.let { aty ->
            TapTapLoginDialog(aty, aty) {
                if (it) {
                    listener?.invoke("1")
                } else {
                    listener?.invoke("2")
                }
            }.show()
        }
    }

    override fun callLoginOnlyInterface(context: Activity, s: String, listener: ((String) -> Unit)?) {
        // A non-MainActivity returns silently without calling the listener.
        val aty = context as? MainActivity ?: return
        // run exposes the account's accessToken. A null account skips to the elvis branch below.
        TapTapLogin.getCurrentTapAccount()?.run {
            aty.lifecycleScope.launch(Dispatchers.Main) {
                loginTapTap(aty, accessToken.kid, accessToken.macKey)
                    .flowOnSingleLifecycle(aty.lifecycle, Lifecycle.State.CREATED)
                    .collectLatest { response ->
                        response.onSuccess { result ->
                            val data = result.data
                            if (result.isOk && data != null) {
                                // An age of 0 in a successful result shows the real-name tip, but
                                // login still reports "1".
                                if (data.age == 0) {
                                    RealNameTipDialog(context, false).build().show()
                                }
                                listener?.invoke("1")
                            } else {
                                // A result that is not ok, or has null data, reports "0" and
                                // toasts the localized failure text followed by the server's msg.
                                listener?.invoke("0")
                                ToastUtils.show(Localizer.getMessage("KEY_OF_LOGIN_FAIL") + "：${result.msg}")
                            }
                        }.onErrorException {
                            // Request exceptions also report "0", with the exception message
                            // appended to the toast.
                            listener?.invoke("0")
                            ToastUtils.show(Localizer.getMessage("KEY_OF_LOGIN_FAIL") + "：${it.message}")
                        }
                    }
            }
        } ?: TapTapLoginDialog(aty, aty) {
            if (it) {
                listener?.invoke("1")
            } else {
                listener?.invoke("0")
            }
        }.show()
    }

    override fun getAge2(context: Context): Int {
        // runCatching turns any exception from the kit into age 0.
        return runCatching { CgAntiAddiction.getInstance().getAge(context) }.getOrDefault(0)
    }

    override fun getUserId2(context: Context): String {
        return runCatching { CgAntiAddiction.getInstance().getUserId(context) }.getOrDefault("")
    }

    /**
     * Reuses getUserId2, so this also returns "" when the lookup throws.
     */
    override fun getUserIdFallback(context: Context): String {
        return getUserId2(context)
    }

    override fun initAntiAddiction(activity: Activity) {
        CgAntiAddiction.getInstance().init(activity)
    }

    override fun logoutTapTap(activity: Activity) {
        TapTapLogin.logout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }
}
