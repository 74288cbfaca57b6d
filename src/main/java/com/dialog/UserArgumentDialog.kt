/*
 * Modal consent dialog that shows a welcome title and the agreement text, and turns each matching
 * link text into a tappable span that opens a web page. Confirming stores the agreement flag under
 * a fixed key, reports it to the event tracker, then calls the result callback with true.
 * Cancelling calls the callback with false. show() skips the dialog and reports true at once when
 * the flag was already stored; the flag is read once and cached.
 */
package com.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lanvilia.alone.R
import com.lanvilia.alone.web.WebActivity
import calbevan.ContextSource
import calbevan.EventTracker
import calbevan.LinkData
import calbevan.PermissionStore

@SuppressLint("SetTextI18n")
class UserArgumentDialog(
    activity: Activity,
    appName: String,
    linkdata: List<LinkData>,
    protocolContent: String,
    private val onResult: (Boolean) -> Unit
) : Dialog(activity) {

    companion object {
        private const val ARGUMENT_KEY = "mx_user_argument"
        fun getArgumentKey(): String = ARGUMENT_KEY
    }

    /**
     * Read once on first use and then kept, so a flag that onConfirmClick stores later is not seen
     * by this instance.
     */
    private val agreedState: Boolean by lazy {
        PermissionStore.getBoolean(ContextSource.getApplication(), getArgumentKey())
    }
    private var dialogView: View? = null
    private var titleTextView: TextView? = null
    private var contentTextView: TextView? = null
    private var confirmButton: TextView? = null
    private var cancelButton: TextView? = null

    /**
     * The layout is picked by the orientation at construction time.
     */
    init {
        val view = layoutInflater.inflate(
            if (isLandscape(context))
                R.layout.user_argument_pop_layout_land
            else
                R.layout.user_argument_pop_layout, null
        )
        dialogView = view
        dialogView?.apply {
            setContentView(this)
            window?.setBackgroundDrawableResource(R.drawable.ua_xml_concer_white_5dp)

            titleTextView = findViewById(R.id.ua_pop_title_tv)
            titleTextView?.text = this.context.getString(R.string.welcome) + appName

            contentTextView = findViewById(R.id.ua_pop_tv)
            val spanString = SpannableStringBuilder(protocolContent)

            // Only the first occurrence of each link text gets a span; items with null text, or
            // text not found, are skipped. Example: in "Read Terms and Privacy" the text "Privacy"
            // starts at 15, so the span covers 15 to 22.
            for (linkItem in linkdata) {
                val linkText = linkItem.text ?: continue
                val linkStart = protocolContent.indexOf(linkText)
                if (linkStart < 0) continue
                val clickListener = object : ClickableLinkSpan.LinkClickListener {
                    override fun onLinkClick(link: String?) {
                        WebActivity.start(activity, 0, linkItem.url.orEmpty(), linkItem.text)
                    }
                }
                spanString.setSpan(
                    ClickableLinkSpan(linkItem, clickListener),
                    linkStart,
                    linkStart + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            contentTextView?.text = spanString
            // Without this movement method the spans are drawn, but taps on them are not
            // delivered.
            contentTextView?.movementMethod = LinkMovementMethod.getInstance()

            confirmButton = findViewById(R.id.ua_pop_sure_bt)
            confirmButton?.setOnClickListener { v -> onConfirmClick(activity, v) }

            cancelButton = findViewById(R.id.ua_pop_cancel_tv)
            cancelButton?.setOnClickListener { v -> onCancelClick(v) }

            // Neither back nor an outside touch closes the dialog, so only the two buttons end it
            // and fire onResult.
            setCanceledOnTouchOutside(false)
            setCancelable(false)

            // In landscape the window fills the screen and the decor padding is removed, so the
            // layout reaches the edges.
            if (isLandscape(context)) {
                val windowAttributes = window?.attributes
                if (windowAttributes != null) {
                    windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT
                    windowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT
                }
                val decorView = window?.decorView
                decorView?.setPadding(0, 0, 0, 0)
                if (windowAttributes != null) {
                    window?.attributes = windowAttributes
                }
            }
        }
    }


    private fun hideSystemUi(v: View?) {
        v ?: return
        val uiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or 0x00001000)
        v.systemUiVisibility = uiFlags
    }

    private fun isLandscape(context: Context): Boolean {
        val configuration = context.resources.configuration
        val orientation = configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * The flag is stored before onResult runs, so code started from the callback, such as the
     * application's onPrivacyAgreed, already finds it.
     */
    private fun onConfirmClick(activity: Activity, v: View?) {
        dismiss()
        PermissionStore.putBoolean(activity, ARGUMENT_KEY, true)
        EventTracker.setPrivacyAgreed(context, true)
        onResult(true)
    }

    private fun onCancelClick(v: View?) {
        dismiss()
        onResult(false)
    }

    fun isAgreed(): Boolean {
        return agreedState
    }

    /**
     * When the flag is already stored, the dialog is never shown and onResult(true) runs
     * synchronously inside show(). The system UI is hidden in both cases.
     */
    override fun show() {
        if (isAgreed()) {
            onResult(true)
        } else {
            super.show()
        }
        hideSystemUi(window?.decorView)
    }
}
