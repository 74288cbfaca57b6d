/*
 * An informational dialog for a minor's account, built by build(age). It picks an age bracket and
 * a top-up limit, shows one OK button that dismisses it, and cannot be cancelled. A companion
 * AtomicBoolean stops a second instance from showing while one is open, and the dismiss listener
 * resets it.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

internal class LoginAgeDialog(context: Context) : BaseDialog(context) {

    /**
     * Brackets: under 8, 8 to 15, and everything else. For example, 12 selects the second bracket,
     * with a 50 limit per top-up and 200 per month. Negative ages fall into the first bracket.
     */
    fun build(age: Int): LoginAgeDialog {
        var moneyStatus = ""
        var url = ""
        if (age < 8) {
            url = "（0-8岁）"
            moneyStatus = "不可充值"
        } else if (age < 16) {
            url = "（8-16岁）"
            moneyStatus = "单次充值最多50元，每月充值最多200元"
        } else {
            url = "（16-18岁）"
            moneyStatus = "单次充值最多100元，每月充值最多400元"
        }
        setTitle("提示")
        setMessage(
            "您的账号已处于防沉迷模式$url\n" +
                    "1、$moneyStatus\n" +
                    "2、仅能在周五、周六、周日和法定假目20:00至21:00登录游戏"
        )
        setSingle(true)
        setPositive("确定")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onNegtiveClick() {
            }

            override fun onPositiveClick() {
                dismiss()
            }

        })
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }

    /**
     * The flag is set after super.show and cleared by dismissListener, so a call made while an
     * instance is open is ignored.
     */
    override fun show() {
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
        }
    }

    companion object {
        /**
         * Shared by all instances and readable through isDialogShowing.
         */
        internal val dialogShowFlag = AtomicBoolean(false)
        fun isDialogShowing(): Boolean {
            return dialogShowFlag.get()
        }
    }
}
