/*
 * Collects a real name and an 18-character ID number, checks them locally, and submits them to the
 * certification endpoint while a ProgressBarDialog covers the screen. On success it saves the
 * returned age and birthday into the stored user info, closes itself, may tell the host to
 * continue play, and shows LoginAgeDialog for users under 18. Code 700005 opens
 * RealNameErrorInfoDialog instead of a toast. A companion flag shared by all instances is set in
 * show and cleared by the dismiss listener from build, so a second copy cannot appear.
 * startRealName blocks repeat submissions while a request is running.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * When needContinue is true, success always calls continuePlay; when it is false, continuePlay
 * runs only if isNeedAntiAddiction is set.
 */
class RealNameTipDialog(
    context: Context,
    val needContinue: Boolean = false
) : BaseDialog(context) {

    companion object {
        val dialogShowFlag = AtomicBoolean(false)
    }

    /**
     * Set before the request starts and cleared first thing in both onError and onNext.
     */
    private var startRealName = false
    private val progressBarDialog: ProgressBarDialog by lazy {
        ProgressBarDialog(context)
    }

    fun build(): RealNameTipDialog {
        setTitle("实名认证")
        setMessage("根据相关规定和要求，游戏用户需要使用有效身份信息进行实名认证，若不完成实名认证，将无法进行游戏，为了您的游戏体验，请完成实名认证")
            .setInputName1("真实姓名").setInputHint1("例 张三")
            .setInputName2("身份证号").setInputHint2("110101199001011691")
        setSingle(true)
        setPositive("提交")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {
                val realName = getEditText1()?.text
                val identifyNo = getEditText2()?.text
                if (realName.isNullOrBlank()) {
                    ToastUtil.toast(context, "姓名不能为空")
                    return
                }
                // Rejects any name that begins with the same "例 " prefix the name hint uses.
                if (realName.startsWith("例 ")) {
                    ToastUtil.toast(context, "出错，请填写真实有效信息")
                    return
                }
                if (identifyNo.isNullOrBlank()) {
                    ToastUtil.toast(context, "身份证不能为空")
                    return
                }
                // Only the length is checked here: 17 characters are refused, and any 18
                // characters go on to the server.
                if (identifyNo.length != 18) {
                    ToastUtil.toast(context, "请输入18位身份证号")
                    return
                }
                val userId = CgAntiAddiction.getInstance().getUserId(context);
                realName(identifyNo.toString(), realName.toString(), userId)
            }

            override fun onNegtiveClick() {}
        })

        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both inputs start in the hint colour and turn black on first focus; losing focus does
        // not switch them back.
        getEditText1()?.setTextColor(context.resources.getColor(R.color.hint))
        getEditText2()?.setTextColor(context.resources.getColor(R.color.hint))
        getEditText1()?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                getEditText1()?.setTextColor(context.resources.getColor(R.color.black))
            }
        }
        getEditText2()?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                getEditText2()?.setTextColor(context.resources.getColor(R.color.black))
            }
        }
    }

    override fun show() {
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
            // The report sits inside the flag check, so a blocked repeat show sends no page event.
            DataReportManager.reportData(context, "realname_page")
        }
    }

    private fun realName(identifyNo: String, name: String, uId: String) {
        if (startRealName) return
        startRealName = true
        val params = HashMap<String, String>()
        var uname = name
        try {
            // Only the name is URL-encoded; if encoding throws, the raw name is sent.
            uname = URLEncoder.encode(uname, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        params["idCard"] = identifyNo
        params["userName"] = uname
        params["uId"] = uId
        params["gindex"] = "" + CgAntiAddiction.getInstance().sourceGindex
        // If the overlay is already showing, the counter gets no new increment, but the single
        // dismissProgress on each callback path still closes it, because the count is clamped at
        // zero.
        if (!progressBarDialog.isShowing)
            progressBarDialog.showProgress()
        HttpUtil.get(
            "apiuser/v1/independent/user/certificationUser",
            HttpUtil.formatQueryData(params),
            object : TypeToken<BaseResult<LoginResult>>() {}.type,
            object : NetCallback<BaseResult<LoginResult>> {
                override fun onStart() {
                }

                override fun onError(e: Exception) {
                    startRealName = false
                    progressBarDialog.dismissProgress()
                    ToastUtil.toast(context, "实名失败")
                }

                override fun onNext(result: BaseResult<LoginResult>?) {
                    startRealName = false
                    // A null body counts as a failure: the overlay is removed and a generic
                    // "verification failed" toast is shown.
                    if (result == null) {
                        progressBarDialog.dismissProgress()
                        ToastUtil.toast(context, "实名失败")
                        return
                    }
                    if (!result.isOk) {
                        progressBarDialog.dismissProgress()
                        // This code gets the dedicated error dialog; any other failure toasts the
                        // server message, or the generic text when that message is null.
                        if (result.code == 700005) {
                            RealNameErrorInfoDialog(context).build().show()
                        } else {
                            ToastUtil.toast(context, result.errorMsg ?: "实名失败")
                        }
                        return
                    }
                    result.data?.apply {
                        DataReportManager.reportData(context, "realname_success")
                        //记录实名信息
                        val age = this.age
                        val birthday = this.birthday
                        // Read-modify-write of the cached user info: only age and birthday change,
                        // and every other loaded field is written back as it was.
                        val accountInfo = SharePreferenceUtil.getUserInfo(context)
                        accountInfo?.age = age
                        accountInfo?.birthday = birthday
                        val json = CgGsonUtil.toJson(accountInfo)
                        SharePreferenceUtil.updateUserInfo(context, json)
                        // Closes this dialog before continuePlay and the age notice run.
                        dismiss()
                        if (needContinue) {
                            CgAntiAddiction.getInstance().callback.continuePlay()
                        } else {
                            if (CgAntiAddiction.getInstance().isNeedAntiAddiction) {
                                CgAntiAddiction.getInstance().callback.continuePlay()
                            }
                        }
                        // Under 18, the age notice is shown after continuePlay, whose cleanup
                        // closes every open kit dialog.
                        if (this.age < 18) {
                            LoginAgeDialog(context).build(age).show()
                        }
                    } ?: run {
                        // A success response with no data is still handled as a failure: the
                        // server message is toasted and the overlay removed.
                        ToastUtil.toast(context, result.errorMsg ?: "实名失败")
                        progressBarDialog.dismissProgress()
                        return
                    }
                    // Reached only when data was present; the overlay is hidden after the
                    // follow-up dialogs have been opened.
                    progressBarDialog.dismissProgress()
                    return
                }
            })
    }



}
