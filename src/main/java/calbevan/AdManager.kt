package calbevan

import android.app.Activity
import com.velnelia.cgad.CgAdSdk
import com.velnelia.cgad.ad.listener.CgAdWatchListener
import org.json.JSONObject

/**
 * The game's way into the ad SDK (com.velnelia.cgad). loadAds sets the SDK up, initAd runs its
 * init request, showAd opens the player, and the player's result reaches the listener as
 * (success, {"_result_": success, "requestCode", "msg"}).
 */
object AdManager {
    // No real ad account is known. The id and secret are placeholders, and the key is a throwaway
    // RSA public key whose private half was discarded, so the SDK can build its "auth" value.
    private const val APP_ID = "YOUR_AD_APP_ID"
    private const val APP_SECRET = "YOUR_AD_APP_SECRET"
    private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6xWvk+JOaBHsCJijkuOzFNsPsjsIBM+zGaOGa71MOxOUDdMtv3SZzoGv0omtoIWdgt/1j9AaMBIw71cbpFpz2ndX92X6tBpibL5gaNpko+81O+Z+nR/XB60z+NBMEiWn8XtB7YM3xMDy+HNQ1jbqlx0j4aSXgLnwLLA7tJAsrZwIDAQAB"

    private var adListener: ((Boolean, JSONObject) -> Unit)? = null

    fun setAdListener(l: (Boolean, JSONObject) -> Unit) {
        adListener = l
    }

    private fun report(success: Boolean, requestCode: String?, msg: String) {
        val json = JSONObject().put("_result_", success).put("requestCode", requestCode).put("msg", msg)
        adListener?.invoke(success, json)
    }

    fun loadAds(activity: Activity) {
        CgAdSdk.getInstance().config
            .setAppId(APP_ID)
            .setAppSecret(APP_SECRET)
            .setPublicKey(PUBLIC_KEY)
            .setCgAdWatchListener(object : CgAdWatchListener {
                override fun watchAdSuccess(advertising_info_code: String?) {
                    report(true, advertising_info_code, "")
                }

                override fun watchAdFail(advertising_info_code: String?, msg: String?) {
                    report(false, advertising_info_code, Localizer.getMessage("KEY_OF_HAD_SKIP_AD"))
                }

                override fun loadFail(networkFail: String?) {
                    report(false, networkFail, Localizer.getMessage("KEY_OF_NO_AD_CACHE"))
                }
            })
    }

    fun initAd(activity: Activity) {
        CgAdSdk.getInstance().init()
    }

    /** Returns the request code of the opened player. adId is the game index. */
    fun showAd(activity: Activity, adType: String, adId: String, offlineTrend: String = "1"): String {
        return CgAdSdk.getInstance().openAdPage(adId)
    }
}
