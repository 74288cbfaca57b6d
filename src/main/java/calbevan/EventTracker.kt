package calbevan

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.util.AppUtil
import com.taptap.sdk.achievement.TapTapAchievement
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import standin.billing.BuyoutBilling

/**
 * The channel facade: event tracking, the channel's storage-permission need, back press,
 * achievements and the buy-out purchase check.
 */
object EventTracker {
    private const val KEY_PRIVACY_AGREED = "KEY_OF_CHANNEL_PRIVACY_AGREED"
    private const val TAPTAP_CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID"
    private const val TAPTAP_CLIENT_TOKEN = "YOUR_TAPTAP_CLIENT_TOKEN"

    fun attachBaseContext(app: Application, base: Context) {
    }

    fun onConfigurationChanged(newConfig: Configuration) {
    }

    fun onApplicationCreate(app: Application) {
    }

    /**
     * Starts the platform SDK (TapTap) with this game's client; its modules (achievements, update)
     * initialise with it.
     */
    fun init(app: Application) {
        TapTapSdk.init(app, TapTapSdkOptions(TAPTAP_CLIENT_ID, TAPTAP_CLIENT_TOKEN))
    }

    fun onTrimMemory(level: Int) {
    }

    /**
     * This channel keeps its saves on external storage, so it asks for the storage permission.
     */
    fun needStoragePermission(): Boolean = true

    fun handleBackPressed(activity: Activity) {
        AppUtil.quitGame(activity as? AppCompatActivity)
    }

    fun trackEvent(context: Context, name: String, params: Map<String, Any?>?) {
        AnalyticsService.reportEvent(context, name, params?.mapValues { it.value?.toString() } ?: emptyMap())
    }

    fun trackLaunch(activity: Activity) {
        trackEvent(activity, "app_launch", null)
    }

    /**
     * Asks the billing service whether this copy was bought; cb gets (isPaid, the service's answer)
     * on the main thread.
     */
    fun checkPurchaseStatus(activity: Activity, cb: (isPaid: Boolean, result: Any?) -> Unit) {
        BuyoutBilling.queryPurchase(activity) { paid, result -> cb(paid, result) }
    }

    fun trackAchievement(id: String) {
        TapTapAchievement.unlock(id)
    }

    fun setPrivacyAgreed(context: Context, agreed: Boolean) {
        PermissionStore.putBoolean(context, KEY_PRIVACY_AGREED, agreed)
    }
}
