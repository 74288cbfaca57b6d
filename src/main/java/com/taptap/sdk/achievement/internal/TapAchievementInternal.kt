/*
 * Guards and carries out achievement actions: each public action first passes checkActionValid,
 * which checks initialization, region and sign-in in that order and reports the first failure
 * through notifyAchievementError. An online unlock or increment gets a random session id, is
 * tracked, and is handed to TapAchievementApi inside runAsync with a callback from resultCallback.
 * That callback passes the outcome to every registered TapAchievementCallback inside runOnMain.
 * Offline requests are appended as JSON to a private SharedPreferences list by keepLocal, and
 * tryUploadLocalData later takes that list and replays it in stored order, both locking on the
 * same object.
 */
package com.taptap.sdk.achievement.internal

import android.content.Context
import com.taptap.sdk.achievement.TapAchievementCallback
import com.taptap.sdk.achievement.TapAchievementError
import com.taptap.sdk.achievement.TapTapAchievementResult
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.bean.AchievementResponse
import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.achievement.extensions.runOnMain
import com.taptap.sdk.achievement.ui.AchievementToastManager
import com.taptap.sdk.achievement.web.AchievementWebFragment
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.utils.KoinUtils
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import com.taptap.sdk.login.api.LoginService
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the checks in a fixed order and stops at the first failure, so a caller who is both
 * uninitialized and signed out hears only code 80000. The empty default id is what callbacks
 * receive for actions not tied to one achievement, such as showAchievements.
 */
fun checkActionValid(achievementId: String = ""): Boolean {
    if (!checkInit()) {
        logInfo("checkActionValid fail, need initialize first")
        TapAchievementInternal.notifyAchievementError(
            achievementId,
            80000,
            "Currently not initialized, please initialize first.",
        )
        return false
    } else if (!checkRegion()) {
        logInfo("checkActionValid fail, region not supported")
        TapAchievementInternal.notifyAchievementError(
            achievementId,
            80001,
            "Current RegionType not supported, only support TapTapRegionType.CN",
        )
        return false
    } else if (!checkLogin()) {
        logInfo("checkActionValid fail, need login first")
        TapAchievementInternal.notifyAchievementError(
            achievementId,
            80002,
            "Currently not logged in, please login first.",
        )
        return false
    }
    return true
}

fun checkInit(): Boolean {
    if (!TapAchievementInternal.isInitialized) {
        return false
    }
    return true
}

fun checkLogin(): Boolean {
    // No current account and an account without an access token both count as not signed in.
    if (KoinUtils.get<LoginService>().currentTapAccount?.accessToken == null) {
        return false
    }
    return true
}

fun checkRegion(): Boolean {
    // Only regionType 0 passes; any other value makes every guarded action fail with code 80001.
    if (TapAchievementInternal.regionType != 0) {
        return false
    }
    return true
}

fun isNetworkAvailable(): Boolean {
    return NetworkUtil.isNetworkAvailable(TapTapKit.getContext())
}

fun testToast(achievementInfo: AchievementInfo) {
    AchievementToastManager.showToast(achievementInfo)
}

/**
 * The achievement module's state and actions behind [com.taptap.sdk.achievement.TapTapAchievement].
 * Results reach the registered callbacks on the main thread; an unlock the server reports as new
 * shows the toast. Without a network, unlocks and increments are kept and sent at the next init.
 */
object TapAchievementInternal {
    private const val LOCAL_PREFS = "tap_achievement_local"
    private const val KEY_PENDING = "pending"
    private const val WEB_FRAGMENT_TAG = "TapAchievementWeb"

    /**
     * Public and settable, and isInitialized only reads it, so checkInit sees whatever was last
     * written here.
     */
    var initialized = false
    val isInitialized: Boolean
        get() = initialized
    var regionType = 0
    var clientId = ""
    var clientToken = ""

    /**
     * JvmField exposes this as a plain field to Java, alongside the getter and setter below.
     */
    @JvmField
    var toastEnable = true

    /**
     * Copy-on-write lets the forEach loops run while callbacks are added or removed from other
     * threads without a ConcurrentModificationException; addIfAbsent keeps one callback from being
     * called twice per result.
     */
    private val callbacks = CopyOnWriteArrayList<TapAchievementCallback>()

    fun isToastEnable(): Boolean = toastEnable

    fun setToastEnable(isEnable: Boolean) {
        toastEnable = isEnable
    }

    fun registerAchievementCallback(callback: TapAchievementCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun unregisterAchievementCallback(callback: TapAchievementCallback) {
        callbacks.remove(callback)
    }

    fun showAchievements() {
        if (!checkActionValid()) return
        runOnMain {
            val activity = TapActivityLifecycleTracker.topActivity
            // A missing or finishing activity cannot host the dialog fragment, so the request is
            // dropped with only a log line and no error callback.
            if (activity == null || activity.isFinishing) {
                logInfo("showAchievements: no activity on top")
                return@runOnMain
            }
            @Suppress("DEPRECATION")
            AchievementWebFragment().show(activity.fragmentManager, WEB_FRAGMENT_TAG)
        }
    }

    @Throws(InterruptedException::class)
    fun unlockAchievement(achievementId: String) {
        if (!checkActionValid(achievementId)) return
        if (!isNetworkAvailable()) {
            // Offline unlocks get no session id or tracking here; tryUploadLocalData assigns both
            // when it sends them.
            keepLocal(achievementId, null)
            return
        }
        // The same session id links this start event to the success or failure event recorded in
        // resultCallback.
        val sessionId = UUID.randomUUID().toString()
        AchievementTracker.trackStart("unlock", sessionId, achievementId)
        runAsync {
            TapAchievementApi.unlockAchievement(achievementId, resultCallback("unlock", sessionId, achievementId))
        }
    }

    @Throws(InterruptedException::class)
    fun incrementSteps(achievementId: String, steps: Int) {
        if (!checkActionValid(achievementId)) return
        if (!isNetworkAvailable()) {
            // The step count is stored as given and later replayed as one increment with that
            // count.
            keepLocal(achievementId, steps)
            return
        }
        val sessionId = UUID.randomUUID().toString()
        AchievementTracker.trackStart("increment", sessionId, achievementId)
        runAsync {
            TapAchievementApi.incrementSteps(achievementId, steps, resultCallback("increment", sessionId, achievementId))
        }
    }

    fun notifyAchievementError(achievementId: String, code: Int, message: String) {
        runOnMain {
            val error = TapAchievementError(code, message)
            callbacks.forEach { it.onAchievementFailure(achievementId, error) }
        }
    }

    /**
     * Sends what was kept while there was no network, once there is one and an account is signed in.
     */
    suspend fun tryUploadLocalData() {
        val prefs = localPrefs()
        // Reading, checking and removing under the lock that keepLocal also holds means an item
        // appended meanwhile is not lost, and two concurrent calls cannot both send the same list.
        // Because synchronized is inline, the returns inside leave the whole function, keeping the
        // list stored while offline or signed out.
        val pending = synchronized(this) {
            val kept = prefs.getString(KEY_PENDING, null) ?: return
            if (!isNetworkAvailable() || !checkLogin()) return
            prefs.edit().remove(KEY_PENDING).apply()
            kept
        }
        val items = JSONArray(pending)
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val achievementId = item.getString("achievement_id")
            val sessionId = UUID.randomUUID().toString()
            // A "steps" key marks an increment; entries without it are unlocks, matching what
            // keepLocal writes for a null count.
            if (item.has("steps")) {
                AchievementTracker.trackStart("increment", sessionId, achievementId)
                TapAchievementApi.incrementSteps(achievementId, item.getInt("steps"),
                    resultCallback("increment", sessionId, achievementId))
            } else {
                AchievementTracker.trackStart("unlock", sessionId, achievementId)
                TapAchievementApi.unlockAchievement(achievementId, resultCallback("unlock", sessionId, achievementId))
            }
        }
    }

    private fun localPrefs() = TapTapKit.getContext().getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE)

    @Synchronized
    private fun keepLocal(achievementId: String, steps: Int?) {
        logInfo("no network, keep $achievementId for later")
        val prefs = localPrefs()
        // Appends to the stored list, so offline calls accumulate: unlocking "a" then adding 3
        // steps to "b" stores [{"achievement_id":"a"},{"achievement_id":"b","steps":3}].
        val items = JSONArray(prefs.getString(KEY_PENDING, null) ?: "[]")
        items.put(JSONObject().put("achievement_id", achievementId).apply { steps?.let { put("steps", it) } })
        prefs.edit().putString(KEY_PENDING, items.toString()).apply()
    }

    /**
     * Each request gets its own callback, so tracking and error reports carry that request's
     * session and achievement id.
     */
    private fun resultCallback(funcName: String, sessionId: String, achievementId: String) =
        object : TapTapCallback<AchievementResponse> {
            override fun onSuccess(result: AchievementResponse) {
                AchievementTracker.trackSuccess(funcName, sessionId, achievementId)
                // An empty id in the response falls back to the requested one, so a request for
                // "a1" answered with "" still reports "a1".
                val achievementResult = TapTapAchievementResult(
                    achievementId = result.achievementId.ifEmpty { achievementId },
                    achievementName = result.achievementName,
                    currentSteps = result.currentSteps,
                )
                runOnMain {
                    callbacks.forEach { it.onAchievementSuccess(achievementResult) }
                    // Listeners are told first; the toast follows only when the response marks the
                    // achievement as newly unlocked.
                    if (result.newlyUnlocked) {
                        AchievementToastManager.showToast(AchievementInfo(result.achievementName))
                    }
                }
            }

            override fun onFail(exception: TapTapException) {
                AchievementTracker.trackFail(funcName, sessionId, achievementId, exception.code, exception.message)
                // A null exception message reaches listeners as an empty string.
                notifyAchievementError(achievementId, exception.code, exception.message ?: "")
            }

            // Cancellation produces no tracking and no callback.
            override fun onCancel() {}
        }
}
