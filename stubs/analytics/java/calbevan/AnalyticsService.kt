// Stand-in (stubs/analytics): the analytics service, which cannot be had here; see README.
package calbevan

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velnelia.cgcore.provider.DeviceProvider

/**
 * Plain stand-in for the analytics service, which cannot be had here: events, page pauses and
 * resumes are only written to the log, and the device id is the app's own from DeviceProvider.
 */
object AnalyticsService {
    private const val TAG = "AnalyticsService"

    val instance: AnalyticsService
        get() = this

    fun preInit(context: Context) {
        Log.i(TAG, "preInit")
    }

    fun init(context: Context) {
        Log.i(TAG, "init")
    }

    fun reportEvent(context: Context, name: String, params: Map<String, String?>) {
        Log.i(TAG, "event $name $params")
    }

    fun logEvent(context: Context, name: String, params: Map<String, String>) {
        reportEvent(context, name, params)
    }

    fun onPause(activity: Activity) {
        Log.i(TAG, "pause ${activity.javaClass.simpleName}")
    }

    fun onResume(activity: Activity) {
        Log.i(TAG, "resume ${activity.javaClass.simpleName}")
    }

    fun getDeviceId(context: Context): String = DeviceProvider.getDeviceId(context)

    fun report(context: Context, map: HashMap<*, *>) {
        Log.i(TAG, "report $map")
    }

    fun exit(context: Context) {
        Log.i(TAG, "exit")
    }
}
