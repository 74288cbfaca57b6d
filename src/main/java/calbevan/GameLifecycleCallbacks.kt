/*
 * Lifecycle forwarding and the login, age and user-id queries are all default methods, so an
 * implementation overrides only what it uses, and anything it leaves alone does nothing or answers
 * 0 or an empty string.
 */
package calbevan

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration

/**
 * The hooks through which the host activity and application hand their lifecycle and the game's
 * login requests to the channel glue. Every hook has an empty default.
 */
interface GameLifecycleCallbacks {
    fun onAppCreate(application: Application) {}
    fun onActivityCreated(activity: Activity) {}
    fun onActivityStarted(activity: Activity) {}
    fun onActivityResumed(activity: Activity) {}
    fun onActivityPaused(activity: Activity) {}
    fun onActivityStopped(activity: Activity) {}
    fun onActivitySaveInstanceState(activity: Activity) {}
    /**
     * Unlike the other activity hooks, this one gets no activity; requestCode matches the result
     * to the request it answers.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}
    fun onNewIntent(activity: Activity, intent: Intent) {}
    /**
     * Elements of permissions may be null; grantResults lines up with permissions by index.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
    }

    fun showWelcome(activity: Activity) {}
    /**
     * listener may be null, so an implementation has to check it before passing back its string
     * result.
     */
    fun showLoginDialog(context: Activity, s: String, listener: ((String) -> Unit)?) {}
    fun callLoginOnlyInterface(context: Activity, s: String, listener: ((String) -> Unit)?) {}
    /**
     * Returns 0 when no implementation supplies an age.
     */
    fun getAge2(context: Context): Int = 0
    /**
     * An empty string means no user id is known; getUserIdFallback has the same default.
     */
    fun getUserId2(context: Context): String = ""
    fun getUserIdFallback(context: Context): String = ""
    fun initAntiAddiction(activity: Activity) {}
    fun logoutTapTap(activity: Activity) {}
}
