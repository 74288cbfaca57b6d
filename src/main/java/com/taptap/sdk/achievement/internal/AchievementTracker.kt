/*
 * Reports the achievement module's lifecycle events (init, start, success, fail) as business logs.
 * Each track method builds a string map with func_name and any fields it was given. It encodes
 * that map to a JSON string and passes the string under the single key "args" to reportBizLog.
 * reportBizLog writes a local log line and then, inside runAsync, forwards the event to an openlog
 * reporter that the injected CoreService supplies on first use.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.CoreService
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal object AchievementTracker : KoinComponent {

    private val coreService by inject<CoreService>()

    /**
     * Built on first report rather than at object init, so the injected CoreService is first used
     * only when a log is sent. Kotlin's lazy caches a null result, so if no reporter is returned,
     * every later forward is skipped while the local logi line still runs.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        coreService.obtainOpenlog(
            "TapAchievement",
            "4.5.1"
        )
    }

    private fun reportBizLog(action: String, paramMap: Map<String, String> = emptyMap()) = runAsync {
        TapLogger.logi(
            "TapAchievementLog",
            "reportBizLog: action=$action, params=$paramMap"
        )
        // The safe call drops the event silently when no reporter exists; nothing is queued or
        // retried.
        loggerHelper?.reportBusinessLog(action, paramMap)
    }

    internal fun trackInit() {
        val trackMap = mutableMapOf<String, String>(
            "func_name" to "init",
        )
        // An encoding failure is logged and becomes null, so the event is still reported, with the
        // text "json convert error" in place of the args.
        val trackJson = try {
            TapJson.json.encodeToString(trackMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog("init", mapOf("args" to (trackJson ?: "json convert error")))
    }

    internal fun trackFail(
        funcName: String,
        sessionId: String,
        achievementId: String = "",
        errorCode: Int? = null,
        errorMsg: String? = null
    ) {
        val trackMap = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        // Optional fields are added only when present: a null errorCode or errorMsg, or an empty
        // achievementId, leaves its key out. Example: trackFail("unlock", "s1", errorCode = 500)
        // encodes {"func_name":"unlock","session_id":"s1","error_code":"500"}, in insertion order,
        // because mutableMapOf keeps it.
        errorCode?.let {
            trackMap["error_code"] = it.toString()
        }
        errorMsg?.let {
            trackMap["error_msg"] = it
        }
        if (achievementId.isNotEmpty()) {
            trackMap["achievement_id"] = achievementId
        }

        val trackJson = try {
            TapJson.json.encodeToString(trackMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog("fail", mapOf("args" to (trackJson ?: "json convert error")))
    }

    internal fun trackStart(
        funcName: String,
        sessionId: String,
        achievementId: String = ""
    ) {
        val trackMap = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId,
        )

        // The empty-string default means "no achievement", so an id passed as "" is never
        // reported.
        if (achievementId.isNotEmpty()) {
            trackMap["achievement_id"] = achievementId
        }
        val trackJson = try {
            TapJson.json.encodeToString(trackMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog("start", mapOf("args" to (trackJson ?: "json convert error")))
    }

    internal fun trackSuccess(
        funcName: String,
        sessionId: String,
        achievementId: String = ""
    ) {
        val trackMap = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId,
        )

        if (achievementId.isNotEmpty()) {
            trackMap["achievement_id"] = achievementId
        }
        val trackJson = try {
            TapJson.json.encodeToString(trackMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog("success", mapOf("args" to (trackJson ?: "json convert error")))
    }
}
