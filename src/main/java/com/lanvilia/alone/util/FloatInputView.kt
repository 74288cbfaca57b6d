/*
 * Floating text-input overlay that stays invisible until the soft keyboard opens, then returns the
 * typed text to a callback. show() stores the callback, fills and focuses the edit field and
 * requests the keyboard. A global-layout listener on the window's content view, added 500 ms after
 * attach, shows the overlay while the keyboard is up and hides it when the keyboard closes. The
 * callback gets channel 0 with the text from the send button, or -1 with an empty string on an
 * outside tap or a keyboard close while a show is pending.
 */
package com.lanvilia.alone.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.SystemClock
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import com.lanvilia.alone.R
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil

class FloatInputView : FrameLayout {

    var activity: Activity? = null
    lateinit var edit: EditText
    var callback: ((channel: Int, msg: String) -> Unit)? = null
    lateinit var content: View
    /**
     * Non-zero only while a show() is pending; zeroing it after a send or cancel keeps a later
     * keyboard close from reporting a second cancel.
     */
    private var showTime = 0L
    /**
     * Visible-frame bottom seen on the previous layout pass, 0 before the first pass.
     */
    var lastBottom: Int = 0
    /**
     * Held in a field so the same listener instance can be removed on detach.
     */
    lateinit var rootListener: ViewTreeObserver.OnGlobalLayoutListener
    lateinit var inputFilter: InputFilter

    /**
     * Each constructor builds the listener and the filter before initViews; both are lateinit and
     * are read later by show() and by the delayed registration.
     */
    public constructor(context: Context) : super(context) {
        rootListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }
        inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            filterEmoji(source, start, end, dest, dstart, dend)
        }
        initViews()
    }

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        rootListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }
        inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            filterEmoji(source, start, end, dest, dstart, dend)
        }
        initViews()
    }

    public constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        rootListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }
        inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            filterEmoji(source, start, end, dest, dstart, dend)
        }
        initViews()
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(edit.windowToken, 0)
    }

    private fun onCancelClick(view: View) {
        // Cancel is reported at most once per show(), but the keyboard is hidden either way.
        if (showTime != 0L) {
            callback?.invoke(-1, "")
            showTime = 0L
        }
        hideKeyboard()
    }

    private fun bindSendButton() {
        findViewById<View>(R.id.send).setOnClickListener { onSendClick(it) }
    }

    private fun onSendClick(view: View) {
        callback?.invoke(0, edit.text.toString())
        showTime = 0L
        hideKeyboard()
    }

    private fun filterEmoji(
        source: CharSequence, start: Int, end: Int, dest: Spanned?,
        dstart: Int, dend: Int
    ): CharSequence? {
        // Checks only the inserted range, one UTF-16 unit at a time, so half of a surrogate pair
        // or any OTHER_SYMBOL character rejects the input.
        for (i in start until end) {
            val type = Character.getType(source[i]).toByte()
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                ToastUtil.toast(context, "不支持表情符号")
                // An empty result drops the whole insertion, so pasting two letters followed by an
                // emoji inserts nothing; returning null keeps the input as typed.
                return ""
            }
        }
        return null
    }

    private fun registerLayoutListener() {
        val observer = rootView.findViewById<View>(android.R.id.content).viewTreeObserver
        observer.addOnGlobalLayoutListener(rootListener)
    }

    private fun onGlobalLayout() {
        val r = Rect()
        val root = rootView.findViewById<View>(android.R.id.content)
        root.getWindowVisibleDisplayFrame(r)
        // Passes where the visible bottom has not moved are skipped, so visibility and the cancel
        // callback only change when the keyboard state changes.
        if (lastBottom == r.bottom) return

        // A visible bottom below 80% of the content view's bottom counts as keyboard open: with a
        // bottom of 2000, 1200 < 1600 shows the overlay and 1950 hides it.
        if (r.bottom < root.bottom * 0.8) {
            visibility = View.VISIBLE
            requestLayout()

            // Set send button bottom
            findViewById<View>(R.id.send).translationY =
                Math.max(0f, r.bottom.toFloat() - ScreenUtils.dp2px(context, 64))
        } else {
            visibility = View.INVISIBLE

            // A keyboard closed without sending counts as a cancel for the pending show().
            if (showTime != 0L) {
                callback?.invoke( -1, "")
                showTime = 0L
            }
        }

        lastBottom = r.bottom
    }

    private fun setupLayout(@LayoutRes layoutId: Int, @IdRes editId: Int) {
        removeAllViews()

        // Inflating with a null parent drops the XML root's layout params, so explicit
        // MATCH_PARENT params are passed to addView.
        content = LayoutInflater.from(context).inflate(layoutId, null)
        addView(
            content, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER or Gravity.BOTTOM })
        // Clickable content consumes its own taps, so only taps outside it reach this view's
        // cancel listener.
        content.isClickable = true

        edit = content.findViewById(editId)
    }

    fun initViews() {
        // Set default click listener
        setOnClickListener { onCancelClick(it); }
        setupLayout(R.layout.float_input_default_layout, R.id.edit)

        bindSendButton()

        // Hide view at the beginning.
        visibility = View.INVISIBLE
    }

    /**
     * Show input view
     *
     * @param defaultTxt  default text
     * @param callback,   0 if succeed, -1 if cancelled.
     */
    fun show(
        defaultTxt: String,
        callback: (channel: Int, msg: String) -> Unit
    ) {
        this.showTime = SystemClock.elapsedRealtime()
        this.callback = callback

        edit.requestFocus()
        edit.setText(defaultTxt)
        edit.setSelection(defaultTxt.length)
        // Filters are set after setText, so the default text is not checked for emoji and only
        // later input is.
        edit.filters = arrayOf(inputFilter)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            edit, 0
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Delay register!!!
        postDelayed({ registerLayoutListener() }, 500)
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rootView.findViewById<View>(android.R.id.content).viewTreeObserver
            .removeOnGlobalLayoutListener(rootListener)
    }

}
