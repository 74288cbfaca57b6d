/*
 * Shows the account login screen as a dialog and drives it from first draw to handing control back
 * to the game. onCreate styles the views, loads two optional pictures on background threads, and
 * fills the account fields from the cached user or from a random account fetched by getRandomUser.
 * The login button posts the credentials, then branches on the returned age and the anti-addiction
 * settings. On success it calls continuePlay, shows a limit dialog or shows a real-name dialog.
 * getRandomUser and the login click share progressBarDialog, suffix and lastLoginBtnClick, and the
 * stored user info that SharePreferenceUtil keeps between the two.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.account

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.cgcore.provider.DeviceProvider
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.LandWebViewActivity
import com.velnelia.opalyer.antiaddictionkit.PortraitWebViewActivity
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseActivityDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.StringUtil
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import calbevan.ContextSource
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL

class V2LoginDialog(context: Context) :
    BaseActivityDialog(context, R.layout.v2_login_activity) {
    /**
     * Time of the previous back-key release, read from elapsedRealtime. It starts at 0, so the
     * first press after boot always counts as a first press.
     */
    private var lastBack = 0L
    /**
     * Start time of the 3000 ms debounce window for the login button. getRandomUser sets it to 0
     * before its automatic click so that click is not swallowed by the debounce.
     */
    internal var lastLoginBtnClick = 0L

    /**
     * Created lazily on first use and shared by the login request and the random-account request,
     * so either response can dismiss a spinner the other one showed.
     */
    internal val progressBarDialog by lazy {
        ProgressBarDialog(context)
    }

    /**
     * Appended to any prefilled password so the field shows it is a default. Before login it is
     * stripped with replace: "abc123" + suffix is displayed, and "abc123" is sent.
     */
    internal val suffix = "(默认密码之后可改)"

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DateUtil.getServiceDate()
        // Back-key handling: a release within 2000 ms of the previous release calls exit();
        // otherwise it shows a "press again to exit" toast. Example: a release at t=10000 shows
        // the toast, and a release at t=11500 (1500 < 2000) exits. Returning true consumes the
        // key, so the dialog is never dismissed by back.
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (SystemClock.elapsedRealtime() - lastBack < 2000) {
                    CgAntiAddiction.getInstance().getCallback().exit()
                } else {
                    ToastUtil.toast(context, "再按一次退出")
                }
                lastBack = SystemClock.elapsedRealtime()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // The password row and the age-limit icon are shown only when anti-addiction is on.
        val llPwd = view.findViewById<LinearLayout>(R.id.ll_pwd)
        llPwd.visibility =
            if (CgAntiAddiction.getInstance().isNeedAntiAddiction()) View.VISIBLE else View.GONE
        val tvNameId = view.findViewById<TextView>(R.id.tv_name_id)
        val imgTips = view.findViewById<ImageView>(R.id.img_tips)
        imgTips.visibility =
            if (CgAntiAddiction.getInstance().isNeedAntiAddiction()) View.VISIBLE else View.GONE
        val tvNamePwd = view.findViewById<TextView>(R.id.tv_name_pwd)
        val editId = view.findViewById<TextView>(R.id.edit_id)
        val editPassword = view.findViewById<TextView>(R.id.edit_password)
        val tvSecret = view.findViewById<TextView>(R.id.tv_secret)
        val viewPrivacy = view.findViewById<RelativeLayout>(R.id.view_privacy)
        val tvBottomTip = view.findViewById<TextView>(R.id.tv_bottom_tip)
        val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
        val tvLogin = view.findViewById<ImageView>(R.id.tv_login)
        val llAccount = view.findViewById<LinearLayout>(R.id.ll_account)
        // Loads the entry-button picture off the UI thread. An empty path gives the default
        // drawable. A path that does not start with https after the upgrade is read as a file
        // relative to the app's external files directory. An https path is downloaded to a fixed
        // cache file and then decoded. Each result is set back on the UI thread.
        ThreadSwitchHelper.getInstance().doInBackGround {
            try {
                val loginPicPath = CgAntiAddiction.getInstance().getLoginPicPath()
                if (loginPicPath == null || loginPicPath.isEmpty()) {
                    ThreadSwitchHelper.getInstance().doOnUiThread { tvLogin.setImageResource(R.drawable.ic_entry_game) }
                    return@doInBackGround
                }
                var path = loginPicPath
                if (path.startsWith("http://")) {
                    path = path.replace("http://", "https://")
                }
                if (!path.startsWith("https://")) {
                    // runCatching turns any decoding exception into null, which the UI step treats
                    // the same as a missing file and shows the default image.
                    val drawable = kotlin.runCatching {
                        Drawable.createFromPath("${context.getExternalFilesDir(null)?.absolutePath}${File.separator}${path}")
                    }.getOrNull()
                    ThreadSwitchHelper.getInstance().doOnUiThread({
                        if (drawable == null) {
                            tvLogin.setImageResource(R.drawable.ic_entry_game)
                        } else {
                            tvLogin.setImageDrawable(drawable)
                        }
                    })
                } else {
                    val cacheUrl =
                        "${context.getExternalFilesDir(null)?.absolutePath}${File.separator}antiCachePic"
                    // The downloaded picture always goes to the same antiCachePic file, so each
                    // load overwrites the previous one. A null file reaches createFromPath with a
                    // null path, and that case falls back to the default.
                    HttpUtil.downLoadFromUrl(path, cacheUrl) { file ->
                        val drawable = kotlin.runCatching {
                            Drawable.createFromPath(file?.path)
                        }.getOrNull()
                        ThreadSwitchHelper.getInstance().doOnUiThread({
                            if (drawable == null) {
                                tvLogin.setImageResource(R.drawable.ic_entry_game)
                            } else {
                                tvLogin.setImageDrawable(drawable)
                            }
                        })
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Loads the age-limit icon in the same way as the entry picture. The one difference is
        // that an https source is streamed straight from URL.openStream and decoded without a
        // cache file, and use closes the stream either way.
        ThreadSwitchHelper.getInstance().doInBackGround {
            try {
                val ageLimitPicPath = CgAntiAddiction.getInstance().getAgeLimitPicPath()
                if (ageLimitPicPath == null || ageLimitPicPath.isEmpty()) {
                    ThreadSwitchHelper.getInstance().doOnUiThread { imgTips.setImageResource(R.drawable.ic_default_age_limit) }
                    return@doInBackGround
                }
                var path = ageLimitPicPath
                if (path.startsWith("http://")) {
                    path = path.replace("http://", "https://")
                }
                if (!path.startsWith("https://")) {
                    val drawable = kotlin.runCatching {
                        Drawable.createFromPath("${context.getExternalFilesDir(null)?.absolutePath}${File.separator}${path}")
                    }.getOrNull()
                    ThreadSwitchHelper.getInstance().doOnUiThread({
                        if (drawable == null) {
                            imgTips.setImageResource(R.drawable.ic_default_age_limit)
                        } else {
                            imgTips.setImageDrawable(drawable)
                        }
                    })
                } else {
                    val drawable = kotlin.runCatching {
                        URL(path).openStream().use { `is` ->
                            Drawable.createFromStream(`is`, "ageLimit.jpg")
                        }
                    }.getOrNull()
                    ThreadSwitchHelper.getInstance().doOnUiThread({
                        if (drawable == null) {
                            imgTips.setImageResource(R.drawable.ic_default_age_limit)
                        } else {
                            imgTips.setImageDrawable(drawable)
                        }
                    })
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // viewStyle 1 gives black text on a white panel with a black checkbox. Any other value
        // gives white text on a black panel with a white checkbox. The bottom tip is always a
        // fixed grey.
        val color1 = context.resources.getColor(
            if (CgAntiAddiction.getInstance()
                    .getViewStyle() == 1
            ) R.color.black else R.color.white
        )
        tvNameId.setTextColor(color1)
        tvNamePwd.setTextColor(color1)
        tvBottomTip.setTextColor(Color.parseColor("#cccccc"))
        editId.setTextColor(color1)
        editPassword.setTextColor(color1)

        llAccount.setBackgroundResource(
            if (CgAntiAddiction.getInstance()
                    .getViewStyle() == 1
            ) R.drawable.bg_main_view_white else R.drawable.bg_main_view_black
        )
        checkbox.setButtonDrawable(
            if (CgAntiAddiction.getInstance()
                    .getViewStyle() == 1
            ) R.drawable.bg_checkbox_black else R.drawable.bg_checkbox_white
        )
        checkbox.setOnCheckedChangeListener { buttonView, isChecked -> }
        // Tapping the age-limit icon opens the explanatory AgeLimitTipDialog.
        imgTips.setOnClickListener {
            AgeLimitTipDialog(context).build()
                .show()
        }
        // The agreement text has 19 characters. Indices 0–6 are the lead-in, 7–12 are the
        // bracketed privacy-policy title and 13–18 are the bracketed user-agreement title. That is
        // why the spans below use 7..13 and 13..19, and the lead-in gets color1 through 0..7.
        // Changing the text means recomputing these offsets.
        val spannableString = SpannableStringBuilder("我已阅读并同意《隐私政策》《用户协议》")
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Screen orientation 1 opens the portrait web activity, and any other value opens
                // the landscape one. Both receive the same title and a URL carrying the channel
                // and flavor names as query values.
                if (CgAntiAddiction.getInstance()
                        .getScreenOrientation() == 1
                ) {
                    val intent = Intent(context, PortraitWebViewActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra(
                        "url", "https://mx.legal-pages.example/#/Privacy?source=dlb&platform=" + CgAntiAddiction
                            .getInstance()
                            .getChannelName() + "&game=" + CgAntiAddiction.getInstance().getFlavorName()
                    )
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, LandWebViewActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra(
                        "url", "https://mx.legal-pages.example/#/Privacy?source=dlb&platform=" + CgAntiAddiction
                            .getInstance()
                            .getChannelName() + "&game=" + CgAntiAddiction.getInstance().getFlavorName()
                    )
                    context.startActivity(intent)
                }
            }

            // Colors the link blue with no underline, keeping the default ClickableSpan look from
            // overriding the styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.blue)
                ds.isUnderlineText = false
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Same orientation choice as the privacy link, with the game and platform
                // parameters in the opposite order in the query string.
                if (CgAntiAddiction.getInstance()
                        .getScreenOrientation() == 1
                ) {
                    val intent = Intent(context, PortraitWebViewActivity::class.java)
                    intent.putExtra("title", "用户协议")
                    intent.putExtra(
                        "url",
                        "https://mx.terms-pages.example/#/Service?game=" + CgAntiAddiction.getInstance()
                            .getFlavorName() + "&platform=" + CgAntiAddiction.getInstance().getChannelName()
                    )
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, LandWebViewActivity::class.java)
                    intent.putExtra("title", "用户协议")
                    intent.putExtra(
                        "url",
                        "https://mx.terms-pages.example/#/Service?game=" + CgAntiAddiction.getInstance()
                            .getFlavorName() + "&platform=" + CgAntiAddiction.getInstance().getChannelName()
                    )
                    context.startActivity(intent)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.blue)
                ds.isUnderlineText = false
            }
        }, 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(color1), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpans to receive taps. The transparent
        // highlight hides the selection flash when a link is pressed.
        tvSecret.movementMethod = LinkMovementMethod.getInstance()
        tvSecret.text = spannableString
        tvSecret.highlightColor = Color.TRANSPARENT
        if (CgAntiAddiction.getInstance()
                .isNeedPrivacyNotice()
        ) viewPrivacy.visibility = View.VISIBLE else viewPrivacy.visibility = View.GONE
        // Restores the last stored account. The name is filled only if it is non-empty, and the
        // password only if it is also non-blank, with suffix added. A random account is requested
        // only when nothing is stored at all. A stored record with an empty name leaves both
        // fields blank.
        val loginResult = SharePreferenceUtil.getUserInfo(context)
        if (loginResult != null) {
            val loginName = loginResult.getLoginName()
            if (loginName?.isNotEmpty() == true) {
                editId.setText(loginName)
                if (loginResult.getLoginPassword()?.isNotBlank() == true) {
                    editPassword.setText(loginResult.getLoginPassword() + suffix)
                }
            }
        } else {
            getRandomUser(WeakReference(editId), WeakReference(editPassword))
        }

        // Validation on blur only shows toasts and does not block anything. The login click
        // repeats the password check itself.
        editId.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus && editId.text.toString().isEmpty()) {
                    ToastUtil.toast(context, "账号不能为空")
                }
            }
        }

        editPassword.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    val password = editPassword.text.toString()
                    if (password.isEmpty()) {
                        ToastUtil.toast(context, "密码不能为空")
                        return
                    }
                    // The rule lives in StringUtil.checkPassword; the toast text describes it as
                    // 4–16 characters starting with a letter or digit.
                    if (!StringUtil.checkPassword(password)) {
                        ToastUtil.toast(context, "请输入4-16位密码，首位必须为字母或数字")
                    }
                }
            }
        }

        tvLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When an entry callback is registered, the click is handed to it entirely, and
                // debounce, privacy consent and the login request are all skipped.
                if (CgAntiAddiction.getInstance().getEntryCallback() != null) {
                    CgAntiAddiction.getInstance().getEntryCallback()!!.clickEntry()
                    return
                }
                // Ignores clicks within 3000 ms of the last accepted one, so a click at t=5000
                // after one at t=3000 does nothing.
                if (SystemClock.elapsedRealtime() - lastLoginBtnClick < 3000) {
                    return
                }
                lastLoginBtnClick = SystemClock.elapsedRealtime()
                // Consent is required only when the privacy notice is enabled, which matches the
                // visibility of viewPrivacy set above.
                if (CgAntiAddiction.getInstance()
                        .isNeedPrivacyNotice() && !checkbox.isChecked
                ) {
                    ToastUtil.toast(context, "请阅读并同意隐私政策")
                    return
                }
                val id = editId.text.toString()
                // Strips the display suffix so the server gets the bare password. replace removes
                // every occurrence, not only a trailing one.
                val password = editPassword.text.toString().replace(suffix, "")

                val check = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.INTERNET
                )
                val hasPermission = check == PackageManager.PERMISSION_GRANTED
                // The empty-id and password checks run only when the network check passes and
                // INTERNET is granted. Otherwise control falls through to the request below, and
                // its onError handles the offline case.
                if (HttpUtil.checkNetStatus() && hasPermission) {
                    // With an empty id, the click only refills the fields and returns without
                    // logging in. It refills from storage when a record exists; otherwise
                    // getRandomUser is called with tvLogin, and it clicks the button again once an
                    // account arrives.
                    if (id.isEmpty()) {
                        Log.d("MxA", "id为空")
                        val loginResult = SharePreferenceUtil.getUserInfo(context)
                        if (loginResult != null) {
                            Log.d("MxA", "缓存不为空")
                            val loginName = loginResult.getLoginName()
                            if (loginName?.isNotEmpty() == true) {
                                editId.setText(loginName)
                                if (loginResult.getLoginPassword()?.isNotBlank() == true) {
                                    editPassword.setText(loginResult.getLoginPassword() + suffix)
                                }
                            }
                        } else {
                            Log.d("MxA", "缓存为空")
                            getRandomUser(
                                WeakReference(editId),
                                WeakReference(editPassword),
                                tvLogin
                            )
                        }
                        return
                    } else {
                        Log.d("MxA", "id不为空")
                        if (!StringUtil.checkPassword(password)) {
                            ToastUtil.toast(context, "请输入4-16位密码，首位必须为字母或数字")
                            return
                        }
                    }
                }
                // The spinner appears only if no response has arrived within 600 ms. processed is
                // set by both callbacks, so fast replies never flash it.
                var processed = false
                ThreadSwitchHelper.getInstance().doOnUiThread({
                    if (!processed) {
                        progressBarDialog.showProgress()
                    }
                }, 600)

                val loginInfo = JsonObject().apply {
                    addProperty("loginName", id)
                    addProperty("loginPassword", password)
                }

                HttpUtil.post(
                    "apiuser/v1/independent/user/login",
                    loginInfo.toString(),
                    object : TypeToken<BaseResult<LoginResult>>() {}.type,
                    object : NetCallback<BaseResult<LoginResult>> {
                        override fun onStart() {
                        }

                        // Handles the login reply. A null or not-ok result shows an error toast
                        // and dismisses the spinner. A ok result with null data does the same.
                        // Otherwise the account is persisted, the age branch below runs, and
                        // login_success is reported.
                        override fun onNext(result: BaseResult<LoginResult>?) {
                            processed = true
                            if (result == null) {
                                ToastUtil.toast(context, "登录失败: 结果为空")
                                progressBarDialog.dismissProgress()
                                return
                            }
                            if (!result.isOk) {
                                ToastUtil.toast(context, "登录失败 ${result.message} ${result.errorMsg}")
                                progressBarDialog.dismissProgress()
                                return
                            }
                            val loginResult = result.data
                            if (loginResult != null) {
                                if (CgAntiAddiction.getInstance().getPageCallback() != null) {
                                    CgAntiAddiction.getInstance().getPageCallback()!!
                                        .currentPage("7", "-1")
                                }
                                // Stores the elapsedRealtime stamp and the stripped password with
                                // the returned user, so the next start can prefill them. A
                                // persistence failure is only printed, and the login flow
                                // continues.
                                try {
                                    loginResult.setTime(SystemClock.elapsedRealtime())
                                    loginResult.setLoginPassword(password)
                                    val loginResultJson = CgGsonUtil.toJson(loginResult)
                                    val key = loginResult.getUid().toString()
                                    SharePreferenceUtil.updateUserInfo(context, loginResultJson)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Age branch when anti-addiction is on. Age 16 (below 18 and not
                                // 0) shows PlayLimitTipDialog and closes this dialog. Age 0 means
                                // no identity data yet: RealNameTipDialog opens on the host
                                // activity and this dialog stays open. Age 20 continues play. With
                                // anti-addiction off, every age continues play.
                                val age = loginResult.getAge()

                                // 开启实名认证后,需要判断用户年龄
                                if (CgAntiAddiction.getInstance().isNeedAntiAddiction()) {
                                    // 未成年,弹窗禁止游戏
                                    if (age < 18 && age != 0) {
                                        PlayLimitTipDialog(context).build().show()
                                        dismiss()
                                    } else if (age == 0) {
                                        // age 为 0 表示用户暂未填写身份信息
                                        val activityContext =
                                            CgAntiAddiction.getInstance()
                                                .getActivityWeakReference().get() as Context
                                        RealNameTipDialog(activityContext, true).build().show()
                                    } else {
                                        CgAntiAddiction.getInstance().getCallback().continuePlay()
                                        dismiss()
                                    }
                                } else {
                                    // 没有开启实名认证,自由玩游戏
                                    CgAntiAddiction.getInstance().getCallback().continuePlay()
                                    dismiss()
                                }
                                DataReportManager.reportData(context, "login_success")
                            } else {
                                progressBarDialog.dismissProgress()
                                ToastUtil.toast(context, "登录失败 ${result.message} ${result.errorMsg}")
                                return
                            }
                            progressBarDialog.dismissProgress()
                        }

                        // Offline failure path: a toast, then a spinner for 60000 ms, then a
                        // second toast and the spinner dismissed. After 2000 ms more a
                        // WhiteScreenDialog appears, and after another 2000 ms it closes and
                        // continuePlay runs, about 64 s in total. Any other error only shows the
                        // exception message.
                        override fun onError(throwable: Exception?) {
                            processed = true
                            progressBarDialog.dismissProgress()
                            if (HttpUtil.checkNetStatus() == false) {
                                ToastUtil.toast(context, "网络异常, 60s后重试")
                                progressBarDialog.showProgress()
                                ThreadSwitchHelper.getInstance().doOnUiThread({
                                    ToastUtil.toast(
                                        context,
                                        "网络异常,重试失败"
                                    )
                                    progressBarDialog.dismissProgress()
                                    ThreadSwitchHelper.getInstance().doOnUiThread({
                                        val whiteScreenDialog = WhiteScreenDialog(context)
                                        whiteScreenDialog.showProgress()
                                        ThreadSwitchHelper.getInstance().doOnUiThread({
                                            whiteScreenDialog.dismissProgress()
                                            CgAntiAddiction.getInstance().getCallback()
                                                .continuePlay()
                                        }, 2000)
                                    }, 2000)
                                }, 60000)
                            } else {
                                ToastUtil.toast(context, "登录失败: ${throwable?.message}")
                            }
                        }
                    })
            }
        })
        // Reported once per onCreate, after all listeners are attached.
        DataReportManager.reportData(context, "login_page")
    }

    /**
     * Requests a fresh account for this device and writes it into the two fields and into stored
     * user info. The fields are held through WeakReferences, so a late response does nothing to
     * views that were already collected. When entryTv is passed, the new account is submitted
     * automatically.
     */
    private fun getRandomUser(
        editTextId: WeakReference<TextView>,
        editTextPwd: WeakReference<TextView>,
        entryTv: ImageView? = null
    ) {
        val params = HashMap<String, String>()
        // The "" + prefixes turn whatever the getters return into strings for the query map.
        // HttpUtil.formatQueryData encodes the map into the query sent with the GET request.
        params["deviceId"] = DeviceProvider.getCachedDeviceId(ContextSource.getContext())
        params["sourcePlatFrom"] = "" + CgAntiAddiction.getInstance().getSourcePlatFrom()
        params["sourceGindex"] = "" + CgAntiAddiction.getInstance().getSourceGindex()

        val formatQueryData = HttpUtil.formatQueryData(params)
        Log.d("MxA", "开始获取新账号: " + formatQueryData)
        // Plays the same role as processed in the login click: the spinner shows only if neither
        // callback has run within 600 ms.
        var requestSucess = false
        ThreadSwitchHelper.getInstance().doOnUiThread({
            if (!requestSucess) {
                progressBarDialog.showProgress()
            }
        }, 600)
        HttpUtil.get(
            "apiuser/v1/independent/user/getLoginNameRandomNew",
            formatQueryData,
            object : TypeToken<BaseResult<LoginResult>>() {}.type,
            object : NetCallback<BaseResult<LoginResult>> {
                override fun onStart() {
                    Log.d("MxA", "开始获取新账号1")
                }

                // A null result, a not-ok result or null data reports getuser_error and dismisses
                // the spinner, leaving the fields unchanged. On success each field is set only if
                // its view is still referenced, and the password gets suffix.
                override fun onNext(result: BaseResult<LoginResult>?) {
                    requestSucess = true
                    Log.d("MxA", "开始获取新账号成功1")
                    if (result == null) {
                        Log.d("MxA", "开始获取新账号成功2")
                        DataReportManager.reportData(context, "getuser_error")
                        progressBarDialog.dismissProgress()
                        return
                    }
                    if (!result.isOk) {
                        Log.d("MxA", "开始获取新账号成功3: " + CgGsonUtil.toJson(result))
                        DataReportManager.reportData(context, "getuser_error")
                        progressBarDialog.dismissProgress()
                        return
                    }
                    val loginResult: LoginResult? = result.data
                    if (loginResult != null) {
                        if (editTextId.get() != null) {
                            Log.d("MxA", "开始获取新账号成功4")
                            editTextId.get()!!.setText(loginResult.getLoginName())
                        }
                        if (editTextPwd.get() != null) {
                            Log.d("MxA", "开始获取新账号成功5")
                            editTextPwd.get()!!
                                .setText(loginResult.getLoginPassword() + suffix)
                        }
                        // Persisting here lets a later login click with an empty id restore this
                        // account from storage instead of fetching another one.
                        val loginResultJson = CgGsonUtil.toJson(loginResult)
                        SharePreferenceUtil.updateUserInfo(context, loginResultJson)

                        // After 500 ms the debounce stamp is reset to 0 and the button is clicked,
                        // so the new credentials pass through the normal login path, including the
                        // privacy-consent check.
                        entryTv?.postDelayed({
                            lastLoginBtnClick = 0
                            entryTv.performClick()
                        }, 500)
                    } else {
                        DataReportManager.reportData(context, "getuser_error")
                        progressBarDialog.dismissProgress()
                        return
                    }
                    progressBarDialog.dismissProgress()
                }

                // Errors are only logged and reported. The fields stay as they were, and no
                // automatic login follows.
                override fun onError(throwable: Exception?) {
                    requestSucess = true
                    progressBarDialog.dismissProgress()
                    DataReportManager.reportData(context, "getuser_error")
                    Log.d("MxA", "开始获取新账号Error: " + throwable?.message)
                }
            })
    }

    /**
     * The dialog is suppressed while AgeLimitTipDialog's shared flag reports it as showing, so the
     * two never appear together. A skipped show is not retried here.
     */
    override fun show() {
        if (!AgeLimitTipDialog.dialogShowFlag.get()) {
            super.show()
        }
    }
}
