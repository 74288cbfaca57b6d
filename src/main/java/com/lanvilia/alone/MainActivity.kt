/*
 * Hosts the game screen. It inflates the layout, sets window flags for full screen and display
 * cutouts, starts a SalGameBridge built on gameFl and the screen size, and forwards lifecycle,
 * result, permission and intent callbacks to DiffOfLogin and to the analytics and anti-addiction
 * helpers. Game-side requests arrive through requestText, checkWelcomeTips and startBuy, which
 * switch to the UI thread before touching views. Purchase outcomes flow through sendBuyResult into
 * handleBuyResult, which shows any message as a toast and hands a state JSON back to the bridge. A
 * main-thread Handler refreshes a memory readout every 1.5 seconds from onCreate until onDestroy
 * removes it.
 */
package com.lanvilia.alone

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.engine.openglesengine.base.GlobalData
import com.lanvilia.alone.base.IRootView
import com.lanvilia.alone.databinding.ActivityMainBinding
import com.lanvilia.alone.pay.CgSkuDetail
import com.lanvilia.alone.repository.CodeRepository
import com.lanvilia.alone.sal.SalGameBridge
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.vm.MainVm
import com.velnelia.cgnetwork.core.apiCall
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.velnelia.opalyer.antiaddictionkit.v2.arch.AntiAddictionLifecycleListener
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import calbevan.AdManager
import calbevan.AnalyticsService
import calbevan.BuildConfig
import calbevan.ContextSource
import calbevan.CutoutHelper
import calbevan.EventTracker
import calbevan.LogUploader
import calbevan.Localizer
import calbevan.MapBuilder
import calbevan.PayHelper
import calbevan.ToastUtils
import org.json.JSONObject

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), IRootView<MainVm> {
    private val tag: String? = MainActivity::class.java.simpleName
    private val backKeyExtra = "is_back_key"
    /**
     * Restored from the saved state in onCreate and 0 when nothing was saved.
     */
    private var backKeyValue = 0
    /**
     * Calls OrientationCheck once, on first read in onResume, and caches the result for the life
     * of this activity.
     */
    private val landscapeLazy = lazy { OrientationCheck() }
    private val isLandscape: Boolean by landscapeLazy
    /**
     * Built on first access, which first happens in initServices after setContentView, so gameFl
     * is already attached to the window.
     */
    private val screenHelperLazy = lazy {
        SalGameBridge(
            this,
            binding.gameFl,
            ScreenUtils.getScreenWidth(this),
            ScreenUtils.getScreenHeight(this)
        )
    }
    private val screenHelper: SalGameBridge by screenHelperLazy
    private var dialog: AppCompatDialog? = null
    /**
     * The no-argument constructor binds to the looper of the constructing thread, which is the
     * main thread for an activity, so posted runnables may touch views.
     */
    private val handler: Handler = Handler()
    override val lifecycleOwner: LifecycleOwner = this
    private val viewModelLazy =
        lazy {
            // Resolved on first read of viewModel from this activity's viewModelStore, with a
            // SavedStateViewModelFactory so the view model can see saved state.
            ViewModelLazy(
                MainVm::class,
                { viewModelStore },
                { SavedStateViewModelFactory(ContextSource.getApplication(), this) }).value
        }
    override val viewModel: MainVm by viewModelLazy
    private val bindingLazy = lazy { ActivityMainBinding.inflate(LayoutInflater.from(this)) }
    private val binding: ActivityMainBinding by bindingLazy
    /**
     * Reschedules itself every 1500 ms whether or not the flag is set. The text is only shown
     * while the flag is on and is not hidden again here.
     */
    private val memoryInfoUpdater = object : Runnable {
        override fun run() {
            if (CgAntiAddiction.getInstance().isShowMemoryInfo) {
                val memoryInfo = Debug.MemoryInfo()
                Debug.getMemoryInfo(memoryInfo)
                // totalPss is in kilobytes, so this yields bytes for formatMemory, e.g. 204800 kB
                // becomes 209715200, shown as "200".
                val memoryMb = memoryInfo.totalPss * 1024L
                val memorySizeText = formatMemory(memoryMb)
                binding.memoryInfoText.text = "Memory used: $memorySizeText"
                binding.memoryInfoText.visibility = View.VISIBLE
            }
            handler.postDelayed(this, 1500)
        }
    }

    override var progressDialog: AppCompatDialog?
        get() {
            return dialog
        }
        set(value) {
            dialog = value
        }
    override val context: Context
        get() = this@MainActivity

    override fun initRootView() {
        super.initRootView()
    }

    override fun onVoidEvent() {
        super.onVoidEvent()
    }

    override fun showError(error: String) {
        super.showError(error)
    }

    override fun showToast(error: String) {
        super.showToast(error)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        DiffOfLogin.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        screenHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so back-key handling is left entirely to
     * EventTracker.handleBackPressed.
     */
    override fun onBackPressed() {
        EventTracker.handleBackPressed(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DiffOfLogin.onConfigurationChanged(this, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so it must not depend on the inflated views being attached.
        initRootView()
        if (savedInstanceState != null) {
            backKeyValue = savedInstanceState.getInt(
                backKeyExtra,
                0
            )
        }
        // Clearing the flag here can be undone by applyFullScreen just below when either
        // full-screen build flag is set.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏时取消全屏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
        applyFullScreen()

        //刘海屏边到边全面屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets content extend into the cutout area; the constant exists only on
            // API 28 and later, hence the version check.
            CutoutHelper.setMode(window.attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }
        setContentView(binding.root)
        handler.post(memoryInfoUpdater)
        binding.tvDebugTest.setOnClickListener {
            val language = Locale.getDefault().toString()
            Log.d("", "")
        }
        binding.tvUploadLog.setOnClickListener { v ->
            LogUploader.upload(this@MainActivity)
        }
        binding.imgTips.setOnClickListener { v -> showAgeLimitDialog() }
        EventTracker.trackEvent(
            this,
            "af_activate",
            null
        )
        AnalyticsService.logEvent(
            this,"game_progress_event",
            MapBuilder.build(Pair("type", "1"),
                    Pair("progress_name","entry_app_event")));
        EventTracker.trackLaunch(this)
        DiffOfLogin.initAntiAddiction(this)
        PayHelper.ensureActivity(this)
        AdManager.loadAds(this)
        DiffOfLogin.onActivitySaveInstanceState(this)
        // An unpaid result shows a dialog that cannot be cancelled, and its only button quits the
        // game.
        EventTracker.checkPurchaseStatus(this) { isPaid, result ->
            if (!isPaid) {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(Localizer.getMessage(""))
                    .setMessage("您是未买断用户")
                    .setNegativeButton("") { dialog, which -> AppUtil.quitGame(this@MainActivity,true) }
                    .setCancelable(false)
                    .show()
            }
        }
        // Must follow setContentView: initServices creates and starts the bridge that uses
        // binding.gameFl.
        initServices(savedInstanceState)
        CgAntiAddiction.getInstance().setSourceGindex("")
        CgAntiAddiction.getInstance().setChannelName("304")
        CgAntiAddiction.getInstance().setDebugMode(false)
        DataReportManager.reportData(this, "start_game")
        // Runs on the IO dispatcher under lifecycleScope, so the request is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            apiCall { CodeRepository.requestCode(1) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DiffOfLogin.onActivityCreated(this)
        // Stops the self-rescheduling memory runnable, which would otherwise keep posting and
        // holding this activity.
        handler.removeCallbacks(memoryInfoUpdater)
        GlobalData.exit()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DiffOfLogin.onNewIntent(this, intent)
    }

    override fun onPause() {
        // The bridge pauses before super.onPause, mirroring onResume, where it resumes after
        // super.onResume.
        screenHelper.onPause()
        super.onPause()
        AnalyticsService.onPause(this)
        AntiAddictionLifecycleListener.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DiffOfLogin.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        DiffOfLogin.onActivityResumed(this)
    }

    override fun onResume() {
        super.onResume()
        screenHelper.onResume()
        // Reapplied on every resume so the sensor-based orientation follows the cached channel
        // setting.
        setOrientation(isLandscape)
        AnalyticsService.onResume(this)
        AntiAddictionLifecycleListener.onResume()
        DiffOfLogin.onActivityPaused(this)
        // Reapplied here because system bars can reappear while the activity is in the background.
        applyFullScreen()
    }

    override fun onStart() {
        super.onStart()
        DiffOfLogin.onActivityStarted(this)
    }

    override fun onStop() {
        super.onStop()
        DiffOfLogin.onActivityStopped(this)
    }

    fun applyFullScreen() {
        // Has no effect unless one of the two build flags is set. When one is, it sets the window
        // fullscreen flag and immersive-sticky system UI flags that hide both bars.
        if (BuildConfig.IS_CG_GAME || BuildConfig.IS_FULL_SCREEN) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            val decorView = window.decorView
            val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            decorView.systemUiVisibility = uiOptions
        }
    }

    /**
     * The callback receives the Int and String from floatInputView; the view is touched only on
     * the UI thread.
     */
    fun requestText(defaultTxt: String, callback: (Int, String) -> Unit) {
        runOnUiThread { sendDefaultText(this@MainActivity, defaultTxt, callback) }
    }

    /**
     * 检查欢迎语言
     */
    fun checkWelcomeTips() {
        if (BuildConfig.NEED_WELCOME_TIPS) {
            runOnUiThread { showWelcomeTip() }
        }
    }

    /**
     * Reads data.goodId as an integer: {"data":{"goodId":"12"}} gives 12, while a missing or
     * non-numeric value gives 0. The rest runs on the main dispatcher.
     */
    @WorkerThread
    fun startBuy(extra: JSONObject) {
        val datas = extra.optJSONObject("data")
        val shopId = datas?.optString("goodId")?.toIntOrNull() ?: 0
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            val token = CgAntiAddiction.getInstance()
                    .getToken(this@MainActivity)
            // Without a token, the game immediately receives state 0 with an empty message, so no
            // toast is shown.
            if (token == null || TextUtils.isEmpty(token)) {
                sendBuyResult("", 0)
                return@launch
            }
            // The login callback is cleared before each purchase. The count callback forwards each
            // reported state and description to the UI thread, and runCatching keeps a failed post
            // from propagating.
            PayHelper.setLoginCallback(null)
            PayHelper.setCountCallback(fun(state: Int, statusDes: String) {
                runCatching {
                    runOnUiThread { sendBuyResult(statusDes, state) }
                }
            })
            PayHelper.showPayDialog(this@MainActivity, this@MainActivity, CgSkuDetail(shopId))
        }
    }

    private fun initServices(savedInstanceState: Bundle?) {
        AdManager.initAd(this)
        screenHelper.start()
    }

    private fun showAgeLimitDialog() {
        AgeLimitTipDialog(this).build().show()
    }

    private fun setOrientation(isLandscape: Boolean) {
        try {
            // Sensor variants allow both landscape (or both portrait) rotations. Any Throwable
            // from setting the orientation is dropped and leaves the current orientation
            // unchanged.
            val orientation = if (isLandscape) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            requestedOrientation = orientation
        } catch (e: Throwable) {
        }
    }

    private fun showWelcomeTip() {
        // The visibility guard keeps repeated calls from stacking hide timers while the tip is
        // still shown.
        if (binding.tvWelcome.visibility == View.VISIBLE) return
        binding.tvWelcome.visibility = View.VISIBLE
        // Hides the tip 3000 ms later on the UI thread.
        ThreadSwitchHelper.getInstance().doOnUiThread({
            hideWelcomeTip()
        }, 3000)
    }

    private fun hideWelcomeTip() {
        binding.tvWelcome.visibility = View.GONE
    }

    /**
     * Always hops to the UI thread, because the pay callback may report from another thread.
     */
    private fun sendBuyResult(message: String, state: Int) {
        runOnUiThread { handleBuyResult(state, message, this@MainActivity) }
    }

    fun formatMemory(memorySize: Long): String {
        // Converts bytes to megabytes with at most two decimals, e.g. 1572864 gives "1.5".
        return DecimalFormat("#.##").format(memorySize / 1048576.0) + ""
    }

    companion object {
        /**
         * Lives in the companion, yet can reach the activity's private binding because companion
         * members share the class's private access.
         */
        private fun sendDefaultText(activity: MainActivity, defaultTxt: String, callback: (Int, String) -> Unit) {
            activity.apply {
                binding.floatInputView.show(defaultTxt, callback)
            }
        }

        private fun handleBuyResult(state: Int, msg: String, activity: MainActivity) {
            Log.i("wxpay", "handleBuyMuxiBuyResult $state")
            // An empty message, as in the missing-token path, reports the state without a toast.
            if (msg.isNotEmpty()) {
                ToastUtils.show(msg)
            }

            // The bridge receives only the state, e.g. state 1 becomes {"state":1} under
            // "call_muxi_pay".
            val json = JSONObject()
            json.put("state", state)
            activity.screenHelper.dispatchCallback("call_muxi_pay", json)
        }
    }
}
