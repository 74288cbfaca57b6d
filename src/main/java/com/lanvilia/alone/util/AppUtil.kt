/*
 * Helpers for turning a JSON object string into nested HashMaps and searching those maps for a key
 * at any depth, plus a back-key exit flow. The exit flow keeps the time of the last back press in
 * this object, shared by every caller in the process. It finishes the activity and kills the
 * process only when a second press arrives within 2000 ms of the previous one.
 */
package com.lanvilia.alone.util

import android.os.SystemClock
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanvilia.alone.repository.CodeRepository
import com.velnelia.cgnetwork.core.apiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import calbevan.AnalyticsService
import calbevan.Localizer
import org.json.JSONObject
import java.util.HashMap

object AppUtil {

    /**
     * Searches depth first in HashMap iteration order. A direct match returns its value, and any
     * value whose string form is "null" in any case becomes null. A non-matching value that is a
     * HashMap is searched recursively, and a miss there continues the loop. Example: for key "b"
     * in {"a":{"b":1}}, "a" does not match, its map is searched, and 1 is returned.
     */
    fun <T> findValueByKey(keyP: String, map: HashMap<String, *>?): T? {
        if (map == null) return null
        for ((key, value) in map) {
            if (key == keyP) {
                return if (value.toString().lowercase() == "null") null else value as T
            }
            val valueCast = value as? HashMap<String, *>
            return findValueByKey(keyP, valueCast) ?: continue
        }
        return null
    }

    /**
     * Nested JSON objects are re-parsed into HashMaps so findValueByKey can descend into them.
     * Arrays and JSONObject.NULL are stored unchanged. Malformed input prints the stack trace and
     * returns null.
     */
    fun parseJsonToMap(jsonString: String): HashMap<String, Any>? {
        try {
            val jsonObject = JSONObject(jsonString)
            val iterator: Iterator<String> = jsonObject.keys()
            val map = HashMap<String, Any>()

            while (iterator.hasNext()) {
                val key = iterator.next()
                val value: Any = jsonObject[key]
                if (value is JSONObject) {
                    val subMap = parseJsonToMap(value.toString())
                    subMap?.let {
                        map[key] = subMap
                    }
                } else {
                    map[key] = value
                }
            }
            return map
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    private var lastBackPressTime = 0L

    fun quitGame(activity: AppCompatActivity?, forceExit: Boolean = false) {
        activity ?: return

        if (forceExit) {
            activity.finish()
            AnalyticsService.instance.exit(activity)
            android.os.Process.killProcess(android.os.Process.myPid())
        } else {
            //如果第二次点击时间，距离第一次点击时间>2000ms则认为无效，取消{}中的操作。
            if (SystemClock.elapsedRealtime() - lastBackPressTime > 2000) {
                Toast.makeText(
                    activity,
                    Localizer.getMessage("KEY_OF_CLICK_EXIT"),
                    Toast.LENGTH_SHORT
                ).show()
                lastBackPressTime = SystemClock.elapsedRealtime()
            } else {
                lastBackPressTime = SystemClock.elapsedRealtime()
                // The code request runs on the IO dispatcher before exiting, and finishing and
                // killing then switch back to the main thread.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    val response = apiCall {
                        CodeRepository.requestCode(0)
                    }
                    launch(Dispatchers.Main.immediate) {
                        activity.finish()
                        AnalyticsService.instance.exit(activity)
                        android.os.Process.killProcess(android.os.Process.myPid())
                    }
                }

            }
        }
    }

    private const val payTimesKey = "MX_ALONE_KEY_OF_PAY_TIMES"


}
