/*
 * A configurable prompt dialog with a title, a message, up to two labelled input rows and one or
 * two buttons, which subclasses fill in through chained setters that return the dialog. The
 * setters only store values in fields. onCreate looks up the views, and refreshView copies the
 * stored values into them on create and again on every show. Button taps go to an
 * OnClickBottomListener. A companion list tracks shown dialogs so that clear can dismiss them
 * together, and each dialog removes itself from that list when dismissed.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.setOnUnMultiClickListener

open class BaseDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var edti1: EditText? = null
    private var edti2: EditText? = null
    private var positiveBn: TextView? = null
    private var negtiveBn: TextView? = null
    private var titleTv: TextView? = null
    private var messageTv: TextView? = null
    private var columnLineView: View? = null
    private var viewInput1: LinearLayout? = null
    private var viewInput2: LinearLayout? = null
    private var tvInputName1: TextView? = null
    private var tvInputName2: TextView? = null

    /**
     * Values written by the setters and read only by refreshView, so a change made while the
     * dialog is open shows up only at the next show call.
     */
    private var titleValue: String? = null
    private var messageValue: String? = null
    private var messageSpanValue: SpannableString? = null
    private var positiveValue: String? = null
    private var negtiveValue: String? = null
    private var singleValue: Boolean = false
    private var inputName1Value: String? = null
    private var inputName2Value: String? = null
    private var inputHint1Value: String? = null
    private var inputHint2Value: String? = null
    private var imageResIdValue: Int = -1


    /**
     * With no listener set, taps on either button do nothing and the dialog stays open.
     */
    var onClickBottomListener: OnClickBottomListener? = null
    /**
     * Runs from the dismiss listener installed in onCreate, before the dialog leaves the companion
     * list.
     */
    var dismissListener: (() -> Unit)? = null

    fun getEditText1(): EditText? {
        return edti1
    }

    fun getEditText2(): EditText? {
        return edti2
    }

    fun getImageResId(): Int {
        return imageResIdValue
    }

    fun getInputHint1(): String? {
        return inputHint1Value
    }

    fun getInputHint2(): String? {
        return inputHint2Value
    }

    fun getInputName1(): String? {
        return inputName1Value
    }

    fun getInputName2(): String? {
        return inputName2Value
    }

    fun getMessage(): String? {
        return messageValue
    }

    fun getMessageSpan(): SpannableString? {
        return messageSpanValue
    }

    fun getNegtive(): String? {
        return negtiveValue
    }

    fun getPositive(): String? {
        return positiveValue
    }

    fun getTitle(): String? {
        return titleValue
    }

    fun isSingle(): Boolean {
        return singleValue
    }

    /**
     * Must follow initView because the button fields are dereferenced with !!. Neither button
     * dismisses the dialog by itself, so the listener has to call dismiss.
     */
    private fun initEvent() {
        positiveBn!!.setOnUnMultiClickListener {
            if (onClickBottomListener != null) {
                onClickBottomListener!!.onPositiveClick()
            }
        }
        negtiveBn!!.setOnUnMultiClickListener {
            if (onClickBottomListener != null) {
                onClickBottomListener!!.onNegtiveClick()
            }
        }
    }

    /**
     * These lookups need the content view set in onCreate, and the !! uses in refreshView and
     * initEvent depend on this having run.
     */
    private fun initView() {
        negtiveBn = findViewById<View>(R.id.negtive) as TextView
        positiveBn = findViewById<View>(R.id.positive) as TextView
        titleTv = findViewById<View>(R.id.title) as TextView
        messageTv = findViewById<View>(R.id.message) as TextView
        columnLineView = findViewById(R.id.column_line)
        viewInput1 = findViewById(R.id.view_input1)
        viewInput2 = findViewById(R.id.view_input2)
        tvInputName1 = findViewById(R.id.tv_input_name1)
        tvInputName2 = findViewById(R.id.tv_input_name2)
        edti1 = findViewById(R.id.edit_id1)
        edti2 = findViewById(R.id.edit_id2)
    }

    private fun refreshView() {
        if (!TextUtils.isEmpty(getTitle())) {
            titleTv!!.setText(getTitle())
            titleTv!!.setVisibility(View.VISIBLE)
        } else {
            titleTv!!.setVisibility(View.GONE)
        }
        // An empty message leaves the text view unchanged rather than clearing it.
        if (!TextUtils.isEmpty(getMessage())) {
            messageTv!!.setText(getMessage())
        }
        // Applied after the plain message, so when both are set the spannable text wins.
        // LinkMovementMethod lets clickable spans in it react to taps.
        if (!getMessageSpan().isNullOrBlank()) {
            messageTv?.movementMethod = LinkMovementMethod.getInstance()
            messageTv?.setText(getMessageSpan())
        }
        // An empty label falls back to a fixed default for both buttons.
        if (!TextUtils.isEmpty(getPositive())) {
            positiveBn!!.setText(getPositive())
        } else {
            positiveBn!!.setText("确定")
        }
        if (!TextUtils.isEmpty(getNegtive())) {
            negtiveBn!!.setText(getNegtive())
        } else {
            negtiveBn!!.setText("取消")
        }
        // Single mode leaves only the positive button by hiding the negative one and its divider.
        if (isSingle()) {
            columnLineView!!.setVisibility(View.GONE)
            negtiveBn!!.setVisibility(View.GONE)
        } else {
            negtiveBn!!.setVisibility(View.VISIBLE)
            columnLineView!!.setVisibility(View.VISIBLE)
        }
        // An input row appears only when its name is non-blank, and its hint may be null.
        if (getInputName1().isNullOrBlank()) {
            viewInput1?.visibility = View.GONE
        } else {
            viewInput1?.visibility = View.VISIBLE
            tvInputName1?.setText(getInputName1())
            edti1?.setHint(getInputHint1())
        }
        if (getInputName2().isNullOrBlank()) {
            viewInput2?.visibility = View.GONE
        } else {
            viewInput2?.visibility = View.VISIBLE
            tvInputName2?.setText(getInputName2())
            edti2?.setHint(getInputHint2())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_base_dialog)
        val h = ScreenUtils.getScreenHeight(context)
        val w = ScreenUtils.getScreenWidth(context)
        // Example: a 2400×1080 screen is landscape, so the window becomes 1200 px wide. In
        // portrait it spans the width, less the padding.
        val isLand = w > h
        val window = window
        val params = window?.attributes
        // 16 dp of side padding on the decor view keeps a portrait dialog off the screen edges.
        window?.decorView?.setPadding(ScreenUtils.dp2px(context, 16), 0, ScreenUtils.dp2px(context, 16), 0)
        if (isLand) {
            params?.width = w / 2
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
        // Dialog.show runs onCreate on the first show, so the dialog is registered here before the
        // contains check in show.
        dialogManager.add(this)
        // If dismissListener throws, runCatching swallows the exception and the dialog is not
        // removed from the list.
        setOnDismissListener {
            runCatching {
                dismissListener?.invoke()
                dialogManager.remove(this)
            }
        }
        setCanceledOnTouchOutside(false)
        initView()
        refreshView()
        initEvent()
    }

    interface OnClickBottomListener {
        fun onNegtiveClick()
        fun onPositiveClick()
    }

    fun setImageResId(imageResId: Int): BaseDialog {
        imageResIdValue = imageResId
        return this
    }

    fun setInputHint1(inputHint1: String?): BaseDialog {
        inputHint1Value = inputHint1
        return this
    }

    fun setInputHint2(inputHint2: String?): BaseDialog {
        inputHint2Value = inputHint2
        return this
    }

    fun setInputName1(inputName1: String?): BaseDialog {
        inputName1Value = inputName1
        return this
    }

    fun setInputName2(inputName2: String?): BaseDialog {
        inputName2Value = inputName2
        return this
    }

    fun setMessage(message: String?): BaseDialog {
        messageValue = message
        return this
    }

    fun setMessage(message: SpannableString): BaseDialog {
        messageSpanValue = message
        return this
    }

    fun setNegtive(negtive: String?): BaseDialog {
        negtiveValue = negtive
        return this
    }

    fun setOnClickBottomListener(onClickBottomListener: OnClickBottomListener?): BaseDialog {
        this.onClickBottomListener = onClickBottomListener
        return this
    }

    fun setPositive(positive: String?): BaseDialog {
        positiveValue = positive
        return this
    }

    fun setSingle(isSingle: Boolean): BaseDialog {
        singleValue = isSingle
        return this
    }

    fun setTitle(title: String?): BaseDialog {
        titleValue = title
        return this
    }

    /**
     * On later shows onCreate does not run again, so this re-adds a dialog that was removed on an
     * earlier dismiss. refreshView then picks up any values set since.
     */
    override fun show() {
        super.show()
        if (!dialogManager.contains(this)) {
            dialogManager.add(this)
        }
        if (CgAntiAddiction.getInstance().isNeedFullScreen) {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // immersive sticky mode with hidden status and navigation bars
            window?.decorView?.systemUiVisibility = 5894
        }
        refreshView()
    }

    companion object {
        /**
         * Holds every dialog that has been shown and not yet removed on dismiss.
         */
        private val dialogManager = ArrayList<BaseDialog>()

        /**
         * Dismisses every tracked dialog, then empties the list.
         */
        fun clear() {
            for (dialog in dialogManager) {
                dialog.dismiss()
            }
            dialogManager.clear()
        }
    }
}
