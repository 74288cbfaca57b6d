/*
 * Builds a single-button notice that the submitted identity is already verified on another
 * account. A companion flag shared by all instances is set in show and cleared by the dismiss
 * listener, so a second instance cannot show while one is open.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 手动实名失败提示dialog
 * */
class RealNameErrorInfoDialog constructor(context: Context) : BaseDialog(context) {

    companion object{
        val dialogShowFlag = AtomicBoolean(false)
    }

    fun build(): RealNameErrorInfoDialog {
        setTitle("提示")
        setMessage("您提交的身份信息已认证过其它账号，请登录该账号或使用其它身份信息进行认证")
        setSingle(true)
        setPositive("确定")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {
                dismiss()
            }

            override fun onNegtiveClick() {}
        })

        // build must run before show; otherwise nothing clears the flag and later instances never
        // appear.
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this;
    }

    override fun show() {
        if(!dialogShowFlag.get()){
            super.show()
            dialogShowFlag.set(true)
        }
    }
}
