/*
 * Connects a game engine's script runtime to the Android host activity. start sets the
 * anti-addiction callback and the screen orientation, points the engine globals at paths under the
 * OBB directory, and prepares save folders on an IO coroutine. It then adds a surface view on the
 * main thread, and that view's setup lambda calls startEngine2. startEngine2 registers the
 * InteractionFactory before it runs js/main.js and a start call, so script requests reach
 * SAL_sendMessage and the other overrides. Replies go back through InteractCallback objects kept
 * in fields or pendingCallbacks, and the activity later fires them through onLoginResult,
 * onActivityResult and dispatchCallback.
 */
package com.lanvilia.alone.sal

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.opengl.GLSurfaceView
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.engine.openglesengine.base.GlobalData
import com.engine.openglesengine.base.InteractCallback
import com.engine.openglesengine.main.MySurfaceView
import com.engine.openglesengine.tool.EngineEncryption
import com.engine.openglesengine.tool.FileUtil
import com.engine.sal.InteractionFactory
import com.engine.sal.SALInterface
import com.lanvilia.alone.DiffOfLogin
import com.lanvilia.alone.MainActivity
import com.lanvilia.alone.TestActivity
import com.lanvilia.alone.bean.AntiAddictionConfigWrapper
import com.lanvilia.alone.`fun`.gamereport.GameReportSender
import com.lanvilia.alone.pay.ShopActivity
import com.lanvilia.alone.repository.LoginRepository
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.util.LogUtil
import com.lanvilia.alone.web.WebActivity
import com.velnelia.cgcore.provider.DeviceProvider
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.velnelia.opalyer.antiaddictionkit.v2.account.NetRequestManager
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import calbevan.AdManager
import calbevan.AnalyticsService
import calbevan.BuildConfig
import calbevan.EventTracker
import calbevan.FileUtils
import calbevan.LogUploader
import calbevan.Localizer
import calbevan.PayHelper
import calbevan.PermissionStore
import calbevan.StoragePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.min

/**
 * Holds the script callbacks and the surface view for one activity. canvasWidth and canvasHeight
 * are the game's design size: they choose the orientation, feed the CG start parameters and are
 * embedded in buildInitInfo.
 */
class SalGameBridge(
    private val activity: MainActivity,
    private val container: FrameLayout?,
    private val canvasWidth: Int,
    private val canvasHeight: Int
) {

    /**
     * Created in start on the main thread. startEngine2 and the reload handler dereference it, so
     * those paths only work once start has set it.
     */
    private var surfaceView: MySurfaceView? = null
    /**
     * Set by SAL_showADVideo. The AdManager listener answers it, and a later request replaces an
     * earlier one that has not been answered.
     */
    private var adCallback: InteractCallback? = null
    /**
     * Overwritten by every SAL_sendMessage call before parsing, so it holds the callback of the
     * most recent message, whatever its type.
     */
    private var userLoginCallback: InteractCallback? = null
    /**
     * Set by callLoginOnlyInterface and callLogin, then answered once and cleared in
     * onLoginResult. A second login request replaces the first callback, and the first is never
     * answered.
     */
    private var loginCallback: InteractCallback? = null
    private var platformMallCallback: InteractCallback? = null
    private var inputCallback: InteractCallback? = null
    private var priceCallback: InteractCallback? = null
    private var buyCallback: InteractCallback? = null
    private var privacyCallback: InteractCallback? = null
    private var agreementCallback: InteractCallback? = null
    /**
     * Maps a reply type to the callback waiting for it. dispatchCallback empties a slot after use,
     * so each stored callback fires at most once per put.
     */
    private val pendingCallbacks = HashMap<String, InteractCallback?>()

    /**
     * This code and the next are passed to WebActivity.start and matched in onActivityResult to
     * tell the privacy page from the agreement page.
     */
    private val privacyRequestCode = 323
    private val agreementRequestCode = 324
    /**
     * Includes the single quotes so that, when it is interpolated into the startRun call, the
     * script sees a string literal.
     */
    private val platformName = "'android'"
    private val runMode = 1
    /**
     * Ages below this count as minors in the ageInfo value of getDeviceAndUser.
     */
    private val minAge = 18
    /**
     * Key read from and written to PermissionStore so that the save-folder copy in start runs only
     * until the grant is stored.
     */
    private val saveGrantKey = "NOT_LOAD_SAVE"

    /**
     * Answers and then drops the callback stored for type. For example, after muxiStartBuy stores
     * one under "call_muxi_pay", a call with that type delivers json once, and a repeat call finds
     * null and does nothing.
     */
    fun dispatchCallback(type: String, json: JSONObject?) {
        val callback = pendingCallbacks[type]
        callback?.callback(json)
        pendingCallbacks[type] = null
    }

    /**
     * Wraps status as {"status": status} for the waiting login callback, then clears it so one
     * login request gets one reply. It is reached from the login flows and from the anti-addiction
     * continuePlay callback, which passes "1".
     */
    fun onLoginResult(status: String) {
        val resultJson = JSONObject()
        resultJson.put("status", status)
        loginCallback?.callback(resultJson)
        loginCallback = null

        // Only status "1" shows the welcome UI; any other status just reaches the script.
        if (status == "1") {
            DiffOfLogin.showWelcome(activity)
        }
    }

    /**
     * resultCode and data are ignored: the matching callback gets an empty object whenever the
     * page returns. These callbacks are not cleared, so they stay set until the next open request
     * replaces them.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == agreementRequestCode) {
            agreementCallback?.callback(JSONObject())
        } else if (requestCode == privacyRequestCode) {
            privacyCallback?.callback(JSONObject())
        }
    }

    fun onPause() {
        LogUtil.debug("SALLanviliaGameStart", "onPause")
    }

    fun onResume() {
        LogUtil.debug("SALLanviliaGameStart", "onResume")
    }

    fun start() {
        // Registered before the engine starts, so the anti-addiction check can report later.
        // continuePlay counts as a successful login and logs a start-game progress event, while
        // exit quits the game.
        CgAntiAddiction.getInstance().setCallback(object : AntiAddictionCheckCallback {
            override fun continuePlay() {
                onLoginResult("1")
                val bundle = mapOf(
                    Pair("type", "2"),
                    Pair("progress_name", "start_game_event")
                )
                AnalyticsService.logEvent(
                    activity,
                    "game_progress_event",
                    bundle
                )
            }

            override fun exit() {
                AppUtil.quitGame(activity, true)
            }
        })
        // A wider canvas locks to sensor landscape, and a square or taller one to sensor portrait.
        // For example, 1280x720 gives landscape and 720x1280 gives portrait.
        activity.requestedOrientation = if (canvasWidth > canvasHeight) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Engine resources and the working save folder both live under the app's OBB directory.
        // These globals must be set before the directory creation below reads them.
        val saveRoot = activity.obbDir.absolutePath
        GlobalData.resPath = "$saveRoot/"
        GlobalData.savePath= "$saveRoot/res/SaveLoad_1/"
        GlobalData.enableTouchSequence = true
        // The save thread is turned on only for builds where IS_CG_GAME is false.
        if (!BuildConfig.IS_CG_GAME) GlobalData.enableSaveThread = true
        GlobalData.commonFromAssets = true

        // File work runs on the IO dispatcher, and the view creation comes only after it, so the
        // engine never starts before the save folders are prepared.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            FileUtils.ensureDir(GlobalData.resPath)
            FileUtils.ensureDir(GlobalData.commonResPath)
            FileUtils.ensureDir(GlobalData.savePath)

            // Older saves without the "_en" suffix are renamed to the suffixed form
            val externalSavePath = "${StoragePaths.getSaveRoot(activity)}/SaveLoad_1/"
            val externalDir = File(externalSavePath)
            if (externalDir.exists()) {
                val saveFileList = externalDir.list()
                // For each entry that starts with save_ or auto_save_ and lacks the _en suffix,
                // FileUtils.encryptCopy is given the path and the path plus _en. For example,
                // save_3 is passed with save_3_en, while save_3_en itself is skipped. list() can
                // return null on an I/O error, and only the exists check guards it.
                for (i in saveFileList.indices) {
                    val savePath = "$externalSavePath${saveFileList[i]}"
                    if (saveFileList[i].startsWith("save_") || saveFileList[i].startsWith("auto_save_")) {
                        if (!saveFileList[i].endsWith("_en")) {
                            FileUtils.encryptCopy(savePath, "${savePath}_en")
                        }
                    }
                }
            }

            // The value is true when no grant is stored under saveGrantKey. The copy of SaveLoad_1
            // into the external save path then runs, and storing the grant stops it on later
            // launches.
            val hadGrant = !PermissionStore.hasGrant(activity, saveGrantKey)
            Log.d("hadGrant", hadGrant.toString())
            if (hadGrant) {
                Log.d("hadGrant", "开始迁移存档")
                FileUtils.copyFolder(activity, "SaveLoad_1", externalSavePath)
                PermissionStore.setGrant(activity, saveGrantKey, true)
            }
            // Views must be created and attached on the main thread. The immediate dispatcher runs
            // the block without another dispatch when it is already there.
            this.launch(Dispatchers.Main.immediate) {
                try {
                    // The lambda loads the engine file map and then starts the engine, so
                    // startEngine2 runs only through this view.
                    surfaceView = MySurfaceView(activity) {
                        FileUtil.getInstance().initMap()
                        startEngine2()
                    }

                    surfaceView!!.run {
                        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)
                        isFocusable = true
                        requestFocus()
                    }
                    container?.addView(surfaceView)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // e.message can be null, and the !! would then throw a NullPointerException
                    // out of this catch.
                    LogUtil.error("SALLanviliaGameStart", e.message!!)
                }
            }
        }
    }

    /**
     * Order matters here. Interactions are registered before main.js runs, and the start call is
     * executed only after main.js has defined it in the script context.
     */
    private fun startEngine2() {
        val eventName = "act_login_loading"
        EventTracker.trackEvent(activity, eventName, null)

        registerInteractions()
        surfaceView!!.executeJS(readAssetText("js/main.js"))

        // In CG builds the canvas is scaled uniformly to fit the screen. For example, on a
        // 1080x2400 screen with a 720x1280 canvas, 1080/720 = 1.5 and 2400/1280 = 1.875. min picks
        // 1.5, so anti-addiction gets a size of 1080x1920. Other builds pass the engine's screen
        // size to startRun instead.
        val jsCode = if (BuildConfig.IS_CG_GAME) {
            val gameWidth = canvasWidth.toFloat()
            val gameHeight = canvasHeight.toFloat()
            val gameWidthReal = min(ScreenUtils.getScreenWidth(activity) / gameWidth, ScreenUtils.getScreenHeight(activity) / gameHeight)
            val gameWidthInit: Int = ((gameWidthReal * gameWidth)).toInt()
            Log.d("SAL_LOG","$gameWidthInit / $gameWidthInit")
            CgAntiAddiction.getInstance().setGameWidth((gameWidth * gameWidthReal).toInt())
                .setGameHeight((gameHeight * gameWidthReal).toInt())
            "startEngine(${buildInitInfo(canvasWidth, canvasHeight)}, null, '')"
        } else {
            "startRun(${GlobalData.screenWidth}, ${GlobalData.screenHeight}, $platformName, ${304}, $runMode)"
        }
        Log.d("SAL_LOG", jsCode)
        surfaceView!!.executeJS(jsCode)

        EventTracker.trackEvent(activity, "act_login_succeed", null)
    }

    /**
     * Returns "success" only when the parsed map has type equal to "mxum", and forwards its data
     * entry to GameReportSender. Otherwise it returns the literal "falid". A data entry that is
     * missing or not a HashMap makes the cast throw, and the catch in SAL_sendMessage turns that
     * into a msg reply.
     */
    private fun reportGameData(jsonStr: String): String {
        val data = AppUtil.parseJsonToMap(jsonStr)
        return if (data != null && data.get("type") == "mxum") {
            val innerData = data.get("data") as HashMap<*, *>
            GameReportSender.sendReport(activity, innerData)
            "success"
        } else "falid"
    }

    private fun registerInteractions() {
        // Any ad result goes to the last stored ad callback, and full screen is reapplied
        // afterwards because the ad may have changed the system UI.
        AdManager.setAdListener { _: Boolean, jsonObject: JSONObject ->
            adCallback?.callback(jsonObject)
            activity.applyFullScreen()
        }

        // The anonymous InteractionFactory is the single object that handles script calls. Several
        // overrides just log or return empty values.
        SALInterface.getInstance().setInteractionObj(object : InteractionFactory {
            override fun SAL_callInput(jiso: JSONObject?, callback: InteractCallback?) {
            }

            override fun SAL_Login(callback: InteractCallback?) {
                Log.d("SALLanviliaGameStart", "SAL_Login")
            }

            // Runs the login with the re-serialised data text and feeds the result string into
            // onLoginResult, which answers loginCallback.
            private fun startLoginWithData(data: String) {
                DiffOfLogin.callLoginOnlyInterface(activity, data) { result ->
                    Log.d("DiffOfLogin", "登录结果回来了")
                    onLoginResult(result)
                }
            }

            override fun SAL_collect(id: String, callback: InteractCallback) {
            }

            // The exit request is moved onto the UI thread before showExitDialog quits the game.
            override fun SAL_exit() {
                activity.runOnUiThread {
                    showExitDialog()
                }
            }

            private fun showExitDialog() {
                AppUtil.quitGame(activity, true)
            }

            override fun SAL_getGameInfo(): JSONObject? {
                val result = JSONObject()
                return result
            }

            override fun SAL_getSign(cjsObject: String?): String {
                val sign = ""
                return sign
            }

            // Returns an object whose only field is platform, set to "ANDROID".
            override fun SAL_getUserData(): JSONObject? {
                val result = JSONObject()
                try {
                    result.put("platform", "ANDROID")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }

            override fun SAL_openMenu(callback: InteractCallback?) {
                Log.d("SALLanviliaGameStart", "SAL_openMenu")
            }

            override fun SAL_openWebView(url: String?, callback: InteractCallback?) {
            }

            override fun SAL_payMoney(amount: Int, jsObject: JSONObject, callback: InteractCallback?) {
            }

            override fun SAL_recharge() {
                Log.d("SALLanviliaGameStart", "SAL_recharge")
            }

            // Central dispatcher for script messages. The JSON type field selects a branch, and
            // most branches reply through callback. An empty string, or text that either parser
            // rejects, returns with no reply at all. An exception thrown inside a branch is
            // answered with {"msg": the exception text}.
            override fun SAL_sendMessage(jsonStr: String, callback: InteractCallback?) {
                val messageStr = "sendMessage"
                Log.d("SALLanviliaGameStart", "SAL_sendMessage: $jsonStr")
                try {
                    userLoginCallback = callback

                    if (TextUtils.isEmpty(jsonStr)) return

                    // The text is parsed twice. AppUtil's map feeds the findValueByKey lookups,
                    // and the JSONObject feeds the type switch and the raw data passed on for
                    // purchase and login.
                    val jiso = AppUtil.parseJsonToMap(jsonStr) ?: return
                    val jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(jsonStr)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    when (jsonObject.optString("type")) {
                        "getLanguage" -> {
                            // Maps the default locale's string to the tags the script expects. For
                            // example, zh_CN_#Hans or zh_CN gives zh-CN; zh_TW, zh_HK and their
                            // #Hant forms give zh-TW; ko or ko_KR gives ko; and ja or ja_JP gives
                            // jp. Plain "en" and every unmatched locale, such as en_US or fr_FR,
                            // give zh-EN.
                            var language = Locale.getDefault().toString()
                            if (language == "zh_CN_#Hans"
                                || language == Locale.SIMPLIFIED_CHINESE.toString()) language = "zh-CN"
                            else if (language == "zh_HK_#Hant"
                                || language == "zh_TW_#Hant"
                                || language == "zh_HK"
                                || language == Locale.TRADITIONAL_CHINESE.toString()) language = "zh-TW"
                            else if (language == Locale.ENGLISH.toString()) language = "zh-EN"
                            else if (language == Locale.KOREA.toString()
                                || language == Locale.KOREAN.toString()) language = "ko"
                            else if (language == Locale.JAPANESE.toString()
                                || language == Locale.JAPAN.toString()) language = "jp"
                            else language = "zh-EN"
                            Log.d("getLanguage", "当前语言: $language")
                            val json = JSONObject()
                            json.put("localLanguage", language)
                            callback?.callback(json)
                        }
                        "sendSalLog" -> {
                            val salLogMsg = AppUtil.findValueByKey("detailLog", jiso) as String?
                            Log.d(messageStr, "salLogMsg: $salLogMsg")
                            // Only a non-empty detailLog string is written; a missing or empty one
                            // is just logged.
                            if (salLogMsg!=null && salLogMsg.isNotEmpty()) LogUploader.writeLog(activity, salLogMsg)
                        }
                        "callPlatformMall" -> {
                            // The shop receives userLoginCallback, which holds this same message's
                            // callback because it was overwritten at the top of the method.
                            platformMallCallback = callback
                            ShopActivity.start(activity, userLoginCallback)
                        }
                        "getPlatformInformation" -> {
                            val json = JSONObject()
                            json.put("getPlatformInformation", 304)
                            callback?.callback(json)
                        }
                        "getTerminalInformation" -> {
                            val json = JSONObject()
                            json.put("getTerminalInformation", 1)
                            callback?.callback(json)
                        }
                        "getDeviceAndUser" -> {
                            val json = JSONObject()
                            json.put("result", true)
                            json.put("newEquipmentId", DeviceProvider.getCachedDeviceId(activity))
                            val token = CgAntiAddiction.getInstance().getToken(activity)
                            json.put("token", token)
                            val deviceId = runCatching { AnalyticsService.getDeviceId(activity) }.getOrDefault("友盟设备ID获取失败")
                            json.put("deviceId", deviceId)
                            json.put("appVer", "1.1.20250215")
                            val age = DiffOfLogin.getAge2(activity)
                            // 1 = adult, 0 = minor, -1 = age unknown
                            val ageInfo = if (age != 0 && age < minAge) 0 else if (age == 0) -1 else 1
                            json.put("ageInfo", ageInfo)
                            val userId = DiffOfLogin.getUserIdFallback(activity)
                            if (userId.isNullOrEmpty()) {
                                callback?.callback(json)
                                return
                            } else {
                                json.put("userId", userId)
                            }
                            callback?.callback(json)
                        }
                        "setInputFocus" -> {
                            // Only the latest input request is answered. The callback is cleared
                            // after the first text result, so a late second result is dropped.
                            inputCallback = callback
                            val inputValue = AppUtil.findValueByKey("inputValue", jiso) as String? ?: ""
                            activity.requestText(inputValue) { resultCode, resultInput ->
                                val json = JSONObject()
                                json.put("inputValue", resultInput)
                                json.put("code", resultCode)
                                inputCallback?.callback(json)
                                inputCallback = null
                            }
                        }
                        "getPriceByGoodsID" -> {
                            // The lookup may answer asynchronously, so the callback is kept in a
                            // field that a later price request replaces.
                            priceCallback = callback
                            val goodId = AppUtil.findValueByKey("goodId", jiso) as String?
                            val goodIds = ArrayList<String>()
                            // A missing goodId sends an empty id list to the price lookup.
                            goodId?.let { goodIds.add(it) }
                            PayHelper.fetchGoodsPrices(activity, goodIds) {
                                // A null or empty goods list shows a toast on the UI thread and
                                // replies with price "-1". A non-empty list with no goodsId equal
                                // to the requested id sends no reply.
                                if (it == null || it.isEmpty()) {
                                    ThreadSwitchHelper.getInstance().doOnUiThread {
                                        val rsStr = Localizer.getMessage("KEY_OF_GOOD_LIST_NULL")
                                        Toast.makeText(activity, rsStr, Toast.LENGTH_SHORT).show()
                                    }
                                    val JSON = JSONObject()
                                    JSON.put("price", "-1")
                                    priceCallback?.callback(JSON)
                                } else {
                                    val goodDetail = it.firstOrNull { goodId == it.goodsId.toString() }
                                    if (goodDetail != null) {
                                        val JSON = JSONObject()
                                        JSON.put("price", goodDetail.price)
                                        priceCallback?.callback(JSON)
                                    }
                                }
                            }
                        }
                        "findUserGoodsCount" -> { // 查找商品是否购买过
                            val goodId = AppUtil.findValueByKey("goodId", jiso) as String?
                            val json = JSONObject()
                            // toInt throws on non-numeric text, and the outer catch answers with
                            // msg. A missing goodId replies with num "-1" right away, while a
                            // valid one replies when the purchase count arrives.
                            goodId?.toInt()?.let {
                                PayHelper.fetchPurchaseCount(it, activity) { p0 ->
                                    json.put("num", p0)
                                    callback?.callback(json)
                                }
                            } ?: let {
                                json.put("num", "-1")
                                callback?.callback(json)
                            }
                        }
                        "isShowMemoryInfo" -> {
                            Log.d("isShowMemoryInfo", "接受参数:,$jiso")
                            // The flag is applied only when it is present as a Boolean, and the
                            // branch replies with an empty object in every case.
                            val isShow = AppUtil.findValueByKey("isShow", jiso) as Boolean?
                            if (isShow!= null) {
                                CgAntiAddiction.getInstance().setShowMemoryInfo(isShow)
                            }
                            val json = JSONObject()
                            callback?.callback(json)
                        }
                        "callOpenPrivacyPolicy" -> {
                            // The reply comes later: onActivityResult answers privacyCallback when
                            // the page opened with privacyRequestCode returns. The page address
                            // depends on IS_CG_GAME.
                            privacyCallback = callback
                            val url = if (BuildConfig.IS_CG_GAME) "https://mx.policy-host.example/#/Privacy?source=bj&platform=taptap&game=fszl"
                            else "https://mx.policy-host.example/#/Privacy?source=dlb&platform=taptap&game=fszl"
                            WebActivity.start(activity, privacyRequestCode, url, "隐私政策")
                        }
                        "callOpenUserAgreement" -> {
                            // Answered in onActivityResult when the page opened with
                            // agreementRequestCode returns.
                            agreementCallback = callback
                            WebActivity.start(activity, agreementRequestCode, "https://mx.terms-host.example/#/Service?game=fszl&platform=taptap", "用户协议")
                        }
                        "logOut" -> {
                            // Clears the anti-addiction user and the saved login, and reports the
                            // delete result as status. The third-party logout runs after the reply
                            // has been sent.
                            val logOutResult = CgAntiAddiction.getInstance().deleteUserInfo(activity)
                            LoginRepository.clearLogin(activity)
                            val json = JSONObject()
                            json.put("status", logOutResult)
                            callback?.callback(json)
                            DiffOfLogin.logoutTapTap(activity)
                        }
                        "callRegisterOnlyInterface" -> {
                            // The whole message is mapped onto AntiAddictionConfigWrapper, and its
                            // data wIndex becomes the anti-addiction source index before a random
                            // account is requested for the cached device id.
                            val antiAddictionConfigWrapper = CgGsonUtil.fromJson(jsonStr, AntiAddictionConfigWrapper::class.java)
                            CgAntiAddiction.getInstance().setSourceGindex(antiAddictionConfigWrapper.data.getwIndex())
                            val equipmentId = DeviceProvider.getCachedDeviceId(activity)
                            NetRequestManager.getRandomUser(activity, equipmentId) { status ->
                                val userName = LoginRepository.getSavedName(activity)
                                val userPassword = LoginRepository.getSavedPassword(activity)
                                val json = JSONObject()
                                json.put("status", status)
                                json.put("userName", userName)
                                json.put("password", userPassword)
                                callback?.callback(json)
                            }
                        }
                        "callLoginOnlyInterface" -> {
                            loginCallback = callback
                            // The data value is re-serialised as JSON text and the login runs on
                            // the UI thread. The reply arrives through onLoginResult.
                            val rsJsonStr = jsonObject.opt("data").toString()
                            activity.runOnUiThread { startLoginWithData(rsJsonStr) }
                        }
                        "callLogin" -> {
                            // The dialog's result goes through onLoginResult, which answers and
                            // clears loginCallback.
                            loginCallback = callback
                            DiffOfLogin.showLoginDialog(activity, jsonStr) { result ->
                                onLoginResult(result)
                            }
                        }
                        "callJumpUrl" -> {
                            // A non-empty url is opened with a VIEW intent. Without one, only the
                            // target value "facebook" opens a fixed page, and any other target
                            // does nothing. No branch replies to the script.
                            val url = AppUtil.findValueByKey("url", jiso) as String?
                            if (url.isNullOrEmpty()) {
                                val target = AppUtil.findValueByKey("target", jiso) as String?
                                if (target == "facebook") {
                                    val intent = Intent()
                                    intent.setAction("android.intent.action.VIEW")
                                    intent.setData(Uri.parse("https://www.facebook.com/examplegame/"))
                                    activity.startActivity(intent)
                                }
                            } else {
                                val intent = Intent()
                                intent.setAction("android.intent.action.VIEW")
                                intent.setData(Uri.parse(url))
                                activity.startActivity(intent)
                            }
                        }
                        "muxiStartBuy" -> {
                            // No immediate reply: the purchase result is delivered when
                            // dispatchCallback is called with "call_muxi_pay".
                            pendingCallbacks.put("call_muxi_pay", callback)
                            activity.startBuy(jsonObject)
                        }
                        "buyGoodsFromGoogle" -> {
                            buyCallback = callback
                            val goodId = AppUtil.findValueByKey("goodId", jiso) as String?
                            PayHelper.fetchGoodsPrices(activity, ArrayList()) { goodList ->
                                if (goodList != null && goodList.isNotEmpty()) {
                                    val targetGood = goodList!!.firstOrNull { goodId == it.goodsId.toString() }
                                    if (targetGood != null) {
                                        // the pay result of this dialog answers the game once
                                        PayHelper.setCountCallback(null)
                                        // The login callback removes itself on its first call, so
                                        // one pay dialog answers the game at most once. It replies
                                        // with state "1" on success and "0" otherwise, after
                                        // showing any non-empty message.
                                        PayHelper.setLoginCallback { b, msg ->
                                            PayHelper.setLoginCallback(null)
                                            try {
                                                activity.runOnUiThread {
                                                    if (msg.isNotEmpty()) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                                                    val priceJson = JSONObject()
                                                    priceJson.put("state", if (b) "1" else "0")
                                                    buyCallback?.callback(priceJson)
                                                }
                                            } catch (e: java.lang.Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                        PayHelper.showPayDialog(activity, activity, targetGood)
                                    }
                                }
                            }
                        }
                        "googleBuryingPoint" -> {
                            Log.d("googleBuryingPoint", "接受参数:,$jiso")
                            // A missing point_code becomes an empty event name, which is still
                            // reported and tracked, and the script receives an empty reply.
                            val eventName = (AppUtil.findValueByKey("point_code", jiso) as String?) ?: ""
                            val eventParam = AppUtil.findValueByKey("point_params", jiso) as HashMap<String, Any?>?
                            DataReportManager.gameEventReport(activity, eventName)
                            EventTracker.trackEvent(activity, eventName, eventParam)
                            val json = JSONObject()
                            callback?.callback(json)
                        }
                        "achievementUnlocked" -> {
                            // runCatching swallows every failure here, and then no reply is sent.
                            // A missing achievement is tracked as the text "null".
                            runCatching {
                                val achievement = AppUtil.findValueByKey("achievement", jiso) as String?
                                EventTracker.trackAchievement(achievement.toString())
                                val json = JSONObject()
                                callback?.callback(json)
                            }
                        }
                        "language" -> {
                            Log.d("", "")
                            // Changes the localizer language only for a non-blank value, and sends
                            // no reply.
                            val languageValue = AppUtil.findValueByKey("data", jiso) as String?
                            if (!languageValue.isNullOrBlank()) {
                                Localizer.setLanguage(languageValue)
                            }
                        }
                        "reloadbylanguage" -> {
                            val languageValue = AppUtil.findValueByKey("data", jiso) as String?
                            if (!languageValue.isNullOrBlank()) {
                                Localizer.setLanguage(languageValue)
                            }
                            // After the language is set, rendering stops, TestActivity starts and
                            // this activity finishes, so the game restarts in the new language. No
                            // reply is sent.
                            surfaceView?.stop()
                            val intent = Intent(activity, TestActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }
                        else -> {
                            // Every other type is treated as a game report. The reply is {"msg":
                            // "success"} or {"msg": "falid"}, following reportGameData.
                            val resultJsonStr = reportGameData(jsonStr)
                            val jiso = HashMap<String, Any?>()
                            jiso.put("msg", resultJsonStr)
                            val resultJson = JSONObject(jiso)
                            callback?.callback(resultJson)
                        }
                    }
                } catch (e: Exception) {
                    // $e gives the exception's toString, so the script sees the class name and the
                    // message.
                    callback?.callback(JSONObject().put("msg", "$e"))
                }
            }

            override fun SAL_share(content: String, salMessage: String, callback: InteractCallback?) {
                Log.d("SALLanviliaGameStart", "SAL_share")
            }

            // Each field falls back to a default when it is missing: wIndex to "", adType to "2"
            // and offlineTrend to "1". If the JSON cannot be parsed, including null input, the
            // two-argument showAd runs with type "2" and an empty id. Its return value goes
            // straight back to the script.
            override fun SAL_showADVideo(jsObject: String?, callback: InteractCallback?): String {
                adCallback = callback
                try {
                    val jiso = JSONObject(jsObject)
                    val adId: String = kotlin.runCatching {
                        jiso.getString("wIndex")
                    }.getOrDefault("")
                    val adType: String = kotlin.runCatching {
                        jiso.getString("adType")
                    }.getOrDefault("2")
                    val offlineTrend: String = kotlin.runCatching {
                        jiso.getString("offlineTrend")
                    }.getOrDefault("1")
                    return AdManager.showAd(activity, adType, adId, offlineTrend)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return AdManager.showAd(activity, "2", "")
                }
            }

            // Saves each non-null error to a file named error plus a yyyy-MM-dd HH:mm:ss timestamp
            // plus .log under resPath. Because existing files are kept, a second error in the same
            // second is only logged.
            override fun errorCatch(error: String?) {
                if (error != null) {
                    Log.e("SALLanviliaGameStart", error)
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val dateString = format.format(Date())
                    val errorPath = GlobalData.resPath + "error$dateString.log"
                    val data = error.toByteArray(Charsets.UTF_8)
                    writeFileIfMissing(errorPath, data, false)
                }
            }
        })
    }

    /**
     * Returns the asset text with every line ending in a newline. Any failure, such as a missing
     * asset, yields an empty string, which the caller still passes to executeJS.
     */
    private fun readAssetText(fileName: String): String {
        return try {
            val inputReader = InputStreamReader(activity.resources.assets.open(fileName))
            val bufReader = BufferedReader(inputReader)
            val result = StringBuffer()
            var line: String? = null
            while (bufReader.readLine().also { line = it } != null) {
                result.append(line)
                    .append("\n")
            }
            bufReader.close()
            inputReader.close()
            result.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Does nothing when the file already exists, so nothing is ever overwritten. Otherwise it
     * creates missing parent folders, writes the bytes, and prints and swallows any I/O failure.
     * The only call here passes false for isBin, so the bytes are written as given.
     */
    private fun writeFileIfMissing(path: String, data: ByteArray, isBin: Boolean) {
        val file = File(path)
        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            try {
                file.createNewFile()
                val fos = FileOutputStream(file)
                DataOutputStream(fos).use { out ->
                    if (isBin) {
                        EngineEncryption.getInstance().encodeData(data)
                    }
                    out.write(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a script object literal with unquoted keys for startEngine, in which only the canvas
     * size varies. For example, 720 and 1280 yield "canvasWidth: 720,canvasHeight: 1280," inside
     * the braces. testPath is last and has no trailing comma.
     */
    private fun buildInitInfo(canvasWidth: Int, canvasHeight: Int): String {
        val info = StringBuffer().apply {
            append("{")
            append("index: '1086408',")
            append("q: '32',")
            append("aGuid: '',")
            append("aVer: 34,")
            append("canvasWidth: ").append(canvasWidth).append(",")
            append("canvasHeight: ").append(canvasHeight).append(",")
            append("clientVersion: '1.1.20250215',")
            append("clientType: 3,")
            append("testPath: false")
            append("}")
        }.toString()
        return info
    }

    companion object {

    }
}
