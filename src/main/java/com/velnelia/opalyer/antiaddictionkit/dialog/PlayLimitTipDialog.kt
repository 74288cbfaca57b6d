/*
 * Tells a minor about the play-time rules, with text and button chosen by whether DateUtil.canPlay
 * is true when build runs. Its single button dismisses the dialog, then tells the CgAntiAddiction
 * callback to continue play or to exit. As in LoginAgeDialog, a companion flag blocks a second
 * instance while one is open.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil

import java.util.concurrent.atomic.AtomicBoolean

class PlayLimitTipDialog(context: Context) : BaseDialog(context) {

    companion object {
        /**
         * Separate from the LoginAgeDialog flag, so one of each dialog can be open at the same
         * time.
         */
        internal val dialogShowFlag = AtomicBoolean(false)
    }

    fun build(): PlayLimitTipDialog {
        // Read once here, so a tap long after build still acts on the result from this moment.
        val canPlay = DateUtil.canPlay()

        setTitle("提示")
        setMessage(
            if (canPlay) "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。"
            else "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务，其他时间段本游戏将无法为未成年人用户提供游戏服务。"
        )
        setSingle(true)
        setPositive(if (canPlay) "确定" else "退出游戏")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onNegtiveClick() {
            }

            // Dismissing first clears the show flag through dismissListener before control passes
            // to the callback.
            override fun onPositiveClick() {
                dismiss()
                if (canPlay) CgAntiAddiction.getInstance().callback.continuePlay()
                else CgAntiAddiction.getInstance().callback.exit()
            }

        })
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }

    /**
     * The call is ignored while the flag is set, and the flag returns to false only on dismiss.
     */
    override fun show() {
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
        }
    }

}
