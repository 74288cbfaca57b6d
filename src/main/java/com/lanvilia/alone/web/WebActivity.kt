/*
 * Shows a web page inside the app. Launcher.start puts the url and title into the intent and
 * starts the activity for a result. onCreate attaches the binding, configures the WebView through
 * init, sets the title and loads the url. finish always reports RESULT_OK to the caller, and
 * onDestroy releases the WebView.
 */
package com.lanvilia.alone.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.databinding.ActivityWebLayoutBinding

open class WebActivity : AppCompatActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, and every later use
     * gets that same instance.
     */
    private val binding: ActivityWebLayoutBinding by lazy {
        ActivityWebLayoutBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * A missing extra becomes an empty string, so the title bar shows nothing instead of failing.
     */
    private val title: String by lazy {
        intent.getStringExtra("title") ?: ""
    }

    /**
     * A missing extra gives an empty string, which is passed to loadUrl as it is.
     */
    private val url: String by lazy {
        intent.getStringExtra("url") ?: ""
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Every finish() call, including the one from the close icon, sets RESULT_OK, so the caller
     * sees success whatever the page did.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    /**
     * Needs the binding already attached. It wires the close icon and sets JavaScript, DOM
     * storage, geolocation with an app-private database directory, no cache and both clients
     * before any page loads.
     */
    @SuppressLint("JavascriptInterface")
    protected fun init(){
        binding!!.ivBackIcon.setOnClickListener {v -> onCloseClick(v)}
        val webSettings = binding!!.webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE //缓存模式
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        webSettings.saveFormData = true // 表单提交数据
        webSettings.javaScriptEnabled = true // 支持 js
        webSettings.setGeolocationEnabled(true)
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).path)
        webSettings.setDomStorageEnabled(true) //开启 DOM storage API 功能
        webSettings.allowContentAccess = true
        //https和http混合加载
        binding!!.webView!!.getSettings().mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        //设置 WebViewChromeClient
        binding!!.webView!!.setWebChromeClient(WebChromeClient())
        //设置 WebViewClient
        binding!!.webView!!.setWebViewClient(LoadWebViewClient())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(binding.root)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        // Fullscreen is cleared only when the activity requests portrait, and other orientations
        // keep their window flags.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // init runs before loadUrl so that the settings and clients apply to the first page.
        init()
        binding!!.tvWebviewTitle!!.text = title
        binding!!.webView!!.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is torn down after the activity's own teardown so its resources are
        // released.
        binding!!.webView!!.destroy()
    }

    companion object Launcher {
        fun start(activity: Activity?, requestCode: Int, url: String, title: String?) {
            // With a null activity nothing opens and no result ever arrives.
            if (activity == null) {
                return
            }

            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)

            // The requestCode comes back in the caller's onActivityResult together with the
            // RESULT_OK set by finish.
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
