/*
 * Builds a single-button, non-cancelable age-advisory dialog whose text comes from CgAntiAddiction
 * or falls back to a built-in notice. A flag shared by all instances makes show() do nothing while
 * one is already marked as shown. build() must run before show(), because it installs the dismiss
 * hook that clears that flag.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import java.util.concurrent.atomic.AtomicBoolean

class AgeLimitTipDialog(context: Context) : BaseDialog(context) {

    fun build(): AgeLimitTipDialog {
        setTitle("适龄提示")
        // A null ageLimitTxt means no custom text was set; an empty string is kept as it is.
        var ageLimitStr = CgAntiAddiction.getInstance().ageLimitTxt
        // 灭有设置就显示默认文案
        if (ageLimitStr == null) {
            ageLimitStr = "1.本游戏是一款推理类游戏，适用于年满16周岁及以上的用户，建议未成年人在家长的监护下使用游戏产品。\n"
            ageLimitStr += "2.本游戏基于架空的世界观，不涉及真实历史和现实事件。\n"
            ageLimitStr += "3.未成年用户可在每周五、周六、周日和法定节假日每日20时至21时进入游戏，其他时间无法登录。未满8周岁的用户不能充值。8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。\n"
            ageLimitStr += "4.本游戏以推理推进剧情为主，玩家通过观察收集线索，组合线索进行推理找出真相。有助于提升玩家的观察和逻辑推理能力。"
        }
        setMessage(ageLimitStr)
        setSingle(true)
        setPositive("确定")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {
                this@AgeLimitTipDialog.dismiss()
            }

            override fun onNegtiveClick() {
            }
        })

        // Clearing the shared flag on dismiss lets a later instance show again; without it every
        // later show() would be skipped.
        dismissListener = {
            dialogShowFlag.set(false)
        }

        return this
    }

    override fun show() {
        // The flag belongs to the companion object, so a second instance's show() is ignored while
        // the first is still up.
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
        }
    }

    companion object {
        val dialogShowFlag = AtomicBoolean(false)
    }
}
