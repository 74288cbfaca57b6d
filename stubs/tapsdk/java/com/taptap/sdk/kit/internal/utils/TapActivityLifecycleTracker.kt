// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Stand-in for the TapSDK core's activity tracker: the activity most recently created or resumed
 * and not yet destroyed.
 */
object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var top: WeakReference<Activity>? = null
    private var registeredOn: WeakReference<Application>? = null

    val topActivity: Activity?
        get() = top?.get()

    internal fun register(app: Application) {
        if (registeredOn?.get() === app) return
        registeredOn?.get()?.unregisterActivityLifecycleCallbacks(this)
        app.registerActivityLifecycleCallbacks(this)
        registeredOn = WeakReference(app)
        top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        top = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (top?.get() === activity) top = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
