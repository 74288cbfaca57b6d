/*
 * Builds a one-button privacy notice dialog whose message holds a blue, non-underlined clickable
 * span over the bracketed policy title, and tapping that span opens a web page. build() must run
 * before show(), because build() sets the message, the button listener and the dismiss listener
 * that clears the companion flag. The flag is shared by every instance, so while one instance is
 * showing, show() on any other does nothing.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction

import java.util.concurrent.atomic.AtomicBoolean

class SecretTipDialog(context: Context) : BaseDialog(context) {
    companion object {
        // 是否显示
        val dialogShowFlag = AtomicBoolean(false)
    }

    /**
     * 构建弹框
     */
    fun build(): SecretTipDialog {
        val textStr = SpannableString("为了更好的保障您的权益，请您务必仔细阅读、充分理解《隐私政策》条款，"
                + "包括但不限于：" + "\n" + "1.我们申请的设备信息(电话)权限用于读取用户唯一标识符，保障账号使用安全，此权限您也可以拒绝，不影响正常功能的使用\n"
                + "2.我们会努力采取各种安全技术保护您的个人信息，未经您的同意，我们不会从第三方获取、共享或对外提供您的信息。")
        val spanString = "《隐私政策》"

        //获取隐私政策在字符串中的位置
        val startIndex: Int = textStr.indexOf(spanString)
        // The end is exclusive, so the six-character title spans [startIndex, startIndex + 6).
        val endIndex: Int = startIndex + spanString.length

        textStr.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                // The channel and flavor names are read from the singleton at tap time, not at
                // build time.
                val url = "https://policy-site.example/#/Privacy?source=dlb&platform=" + CgAntiAddiction.getInstance().channelName + "&game=" + CgAntiAddiction.getInstance().flavorName;
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                ContextCompat.startActivity(context, intent, null)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // This runs after super so the blue color replaces the default link color.
                ds.color = context.resources.getColor(R.color.blue) //设置文字颜色
                ds.isUnderlineText = false //去掉下划线

            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)



        setTitle("隐私政策")
        setMessage(textStr)
        setSingle(true)
        setPositive("确定")
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        setOnClickBottomListener(object : OnClickBottomListener {
            // The only button just closes the dialog. The negative callback below is empty.
            override fun onPositiveClick() {
                dismiss()
            }

            override fun onNegtiveClick() {
            }
        })

        // Resetting the shared flag here lets a later show() display a dialog again.
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }

    /**
     * 显示
     */
    override fun show() {
        // If any instance has set the shared flag, this call shows nothing.
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
        }
    }
}
