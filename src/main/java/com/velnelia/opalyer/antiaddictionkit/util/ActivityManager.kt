/*
 * Tracks activities through weak references so they can be finished one at a time or all at once;
 * remove finishes and drops one entry, and clear finishes every still-live activity and empties
 * the list.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityManager {

  private val activityList = ArrayList<WeakReference<Activity>>()

  /**
   * 限制年龄
   */
  const val LimitAge = 18

  fun add(activity: Activity?) {
    val act = activity ?: return
    activityList.add(WeakReference(act))
  }

  fun clear() {
    activityList.forEach { act ->
      act.get()?.finish()
    }
    activityList.clear()
  }

  fun isOnlyOneActivity(): Boolean {
    // Counts collected references too, so a stale entry can make this false.
    return activityList.size <= 1
  }

  fun remove(activity: Activity?) {
    val act = activity ?: return
    runCatching {
      var removeItem: WeakReference<Activity>? = null
      activityList.forEach { actWeak ->
        if (act == actWeak.get()) {
          removeItem = actWeak
        }
      }

      removeItem?.get()?.finish()
      if (removeItem != null && activityList.contains(removeItem)) {
        activityList.remove(removeItem)
      }
    }
  }

}
