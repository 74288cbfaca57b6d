/*
 * Application set-up registers itself as the global context, then wires crash handling, event
 * tracking and a device id source. In the main process only, it also sets up the anti-addiction
 * SDK, the event bus, the network client and analytics. Analytics starts only once the consent
 * flag written by UserArgumentDialog is stored, either here at start-up or later through
 * onPrivacyAgreed, called from LaunchActivity. The device id prefers the system Android ID, which
 * is read only after consent and then cached, and otherwise falls back to a generated id. The
 * memory callbacks clear or trim Glide's image cache.
 */
package com.lanvilia.alone

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.dialog.UserArgumentDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velnelia.cgcore.provider.DeviceProvider
import com.velnelia.cgnetwork.core.ServiceCreator
import com.velnelia.cgnetwork.core.SslFactory
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import calbevan.AnalyticsService
import calbevan.BuildConfig
import calbevan.ChannelInfo
import calbevan.ContextSource
import calbevan.CrashHandler
import calbevan.EventTracker
import calbevan.ExtraParams
import calbevan.PermissionStore
import calbevan.ProcessHelper
import calbevan.SettingsCleaner
import calbevan.TextUtils2

class MxApplication : Application() {

    /**
     * Example: on a first run before consent there is no cached id, so the system id is not read
     * and a generated id is returned without being stored. After consent, the system id is read
     * once, stored under key_android_id and reused on later calls.
     */
    private fun getAndroidId(): String {
        val app = ContextSource.getApplication()
        val agreed = PermissionStore.getBoolean(app, UserArgumentDialog.getArgumentKey())
        var id = PermissionStore.getString(app, "key_android_id", "")
        if (TextUtils2.isEmpty(id) && agreed) {
            id = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
            PermissionStore.putString(app, "key_android_id", id)
        }
        if (TextUtils2.isEmpty(id)) {
            id = HttpUtil.generatePhoneId(app)
        }
        return id!!
    }

    /**
     * Headers are supplied through a lambda that returns ExtraParams.asMap(), not as a map built
     * here.
     */
    private fun initNetwork() {
        ServiceCreator.getInstance().getBuilder()
            .baseUrl(HttpUtil.getBaseUrl())
            .sslParams(SslFactory.defaultConfig())
            .headers {
                ExtraParams.asMap()
            }
            .build()
    }

    /**
     * Full screen is forced on when IS_CG_GAME is set and otherwise follows IS_FULL_SCREEN; the
     * kit's own privacy notice is turned off. The page callback reports a game_progress_event for
     * types "4" through "8", adding mode only for "4" and "8"; any other type reports nothing.
     */
    private fun initAntiAddiction() {
        CgAntiAddiction.getInstance()
            .setGameName("丰收之路")
            .setFullScreen(if (BuildConfig.IS_CG_GAME) true else BuildConfig.IS_FULL_SCREEN)
            .setNeedPrivacyNotice(false)
            .setNeedAntiAddiction(BuildConfig.NEED_ANTIADDICTION)
            .setChannelName("taptap")
            .setFlavorName("fszl")
            .setSourceGindex("SOURCE_GINDEX_PLACEHOLDER")
            .setDebugMode(false)
            .setFindUserOnDisk(BuildConfig.FIND_USER_ON_DISK)
            .setPageCallback { type, mode ->
                when (type) {
                    "4" -> {
                        // 注册页面
                        AnalyticsService.reportEvent(
                            this, "game_progress_event", mapOf(
                                "type" to type,
                                "progress_name" to "register_page_event",
                                "mode" to mode
                            )
                        )
                    }
                    "5" -> {
                        // 注册成功
                        AnalyticsService.reportEvent(
                            this, "game_progress_event", mapOf(
                                "type" to type,
                                "progress_name" to "register_success_event",
                            )
                        )
                    }
                    "6" -> {
                        // 直接登录页面
                        AnalyticsService.reportEvent(
                            this, "game_progress_event", mapOf(
                                "type" to type,
                                "progress_name" to "direct_login_page_event",
                            )
                        )
                    }
                    "7" -> {
                        // 直接登录成功
                        AnalyticsService.reportEvent(
                            this, "game_progress_event", mapOf(
                                "type" to type,
                                "progress_name" to "direct_login_success_event",
                            )
                        )
                    }
                    "8" -> {
                        // 登录
                        AnalyticsService.reportEvent(
                            this, "game_progress_event", mapOf(
                                "type" to type,
                                "progress_name" to "input_login_page_event",
                                "mode" to mode
                            )
                        )
                    }
                }
            }
            .setScreenOrientation(if (BuildConfig.IS_CG_GAME) 0 else 1)
            .setSourcePlatFrom(1)
            .setViewStyle(1)
    }

    /**
     * Must run before any WebView is created in the process, which is why onCreate calls it ahead
     * of super.onCreate; failures are only printed.
     */
    private fun initWebViewDataDir() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = ProcessHelper.getProcessName(this)
                if (!ProcessHelper.isMainProcess(this) && processName != null) {
                    // Android P以上禁止在多个进程中使用同一个WebView目录
                    WebView.setDataDirectorySuffix(processName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resumeAfterAgreement() {
        onPrivacyAgreed()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        EventTracker.attachBaseContext(this, base)
    }

    /**
     * Does nothing until the consent flag is stored. It is called at start-up, and again from
     * LaunchActivity after consent is given in that run.
     */
    fun onPrivacyAgreed() {
        if (PermissionStore.getBoolean(this, UserArgumentDialog.getArgumentKey())) {
            AnalyticsService.init(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        EventTracker.onConfigurationChanged(newConfig)
    }

    /**
     * ContextSource is set first because later steps, including getAndroidId, read the application
     * from it.
     */
    override fun onCreate() {
        //标记全局上下文
        ContextSource.setApplication(this)
        Utils.init(this)
        initWebViewDataDir()
        super.onCreate()
        appContext = this
        Log.d("MxA", "app重启了")
        MultiDex.install(this)
        //初始化异常捕获
        CrashHandler.getInstance().init(this)
        AnalyticsService.preInit(this)
        EventTracker.onApplicationCreate(this)
        EventTracker.init(this)
        DiffOfLogin.onAppCreate(this)
        // The lambda defers getAndroidId until the provider calls it, so consent given after
        // start-up can still change the result.
        DeviceProvider.setIdProvider { getAndroidId() }
        // Everything below runs only in the main process; other processes stop after the device id
        // provider is registered.
        if (ProcessHelper.isMainProcess(this)) {
            initAntiAddiction()
            LiveEventBus
                .config()
                .autoClear(true)
            SettingsCleaner.clearSettings()
            LogUtils.getConfig().setGlobalTag(ChannelInfo.getKey())
            initNetwork()
            // Starts analytics at once when consent was stored in an earlier run; on first
            // consent, LaunchActivity makes the call instead.
            resumeAfterAgreement()
        }
    }

    /**
     * Clears Glide's memory cache and asks for a garbage collection; exceptions are only printed.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        try {
            Glide.get(this).clearMemory()
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * At TRIM_MEMORY_UI_HIDDEN, when the app's UI is no longer visible, Glide's memory cache is
     * cleared fully. At every level Glide also trims by that level. Exceptions are printed and
     * swallowed.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        EventTracker.onTrimMemory(level)
        try {
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                Glide.get(this).clearMemory()
                System.gc()
            }
            Glide.get(this).trimMemory(level)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * Set in onCreate to the application itself.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        private const val FIRST_IN_KEY = "KEY_OF_IS_FIRSTIN"

    }

}
