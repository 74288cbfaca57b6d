package calbevan

import android.app.Activity
import org.json.JSONObject

/**
 * The game's way to the rewarded-video ads. Until the ad SDK is joined here, no ad is cached: a
 * request answers the listener with a failure and the no-cache message.
 */
object AdManager {
    private var adListener: ((Boolean, JSONObject) -> Unit)? = null

    fun initAd(activity: Activity) {
    }

    fun loadAds(activity: Activity) {
    }

    fun setAdListener(listener: (Boolean, JSONObject) -> Unit) {
        adListener = listener
    }

    fun showAd(activity: Activity, adType: String, adId: String, offlineTrend: String = "1"): String {
        val message = Localizer.getMessage("KEY_OF_NO_AD_CACHE")
        activity.runOnUiThread {
            adListener?.invoke(false, JSONObject().put("msg", message))
        }
        return message
    }
}
