/*
 * Checks every 5 seconds on a Timer background thread whether the stored user is a minor who may
 * no longer play. If so, it shows a play-limit dialog on the UI thread and cancels the timer. The
 * shared fields work together: flag halts further ticks once the dialog is up, count throttles a
 * server date refresh, and dialog is kept so it can be dismissed if the user is not a minor.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

import java.util.Timer
import java.util.TimerTask

object TimerUtil {
    var flag = false

    var count: Int = 0

    var dialog: PlayLimitTipDialog? = null


    fun startTimer() {
        // 初始化Timer对象
        val timer = Timer()

        // The timer starts immediately and repeats every 5000 ms. Each startTimer call creates a
        // separate Timer.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // 注意: 这里运行于后台线程，所以要回到UI线程更新Dialog
                if (flag) {
                    return
                }
                val activity = CgAntiAddiction.getInstance().activityWeakReference.get()
                val userInfo = SharePreferenceUtil.getUserInfo(activity)
                val ageInfo = userInfo?.age

                // An age of 0 is handled like a missing age, which dismisses any shown dialog and
                // skips the checks.
                if (ageInfo != null && ageInfo < 18 && ageInfo != 0){
                    // count rises once per tick, so 120 ticks at 5 s is about 10 minutes between
                    // server date refreshes.
                    if (count >= 120) {
                        count = 0
                        DateUtil.getServiceDate()
                    }
                    count++
                }else{
                    dialog?.dismiss()
                    return
                }


                if (DateUtil.canPlay()) {
                    return
                }

                // If the weak reference has been cleared, nothing is shown and the timer keeps
                // polling.
                activity?.run {
                    runCatching {
                        ThreadSwitchHelper.getInstance().doOnUiThread {
                            dialog = PlayLimitTipDialog(this).build()
                            dialog?.show()
                            // Setting flag makes any tick that is already queued return early.
                            flag = true
                            timer.cancel()
                        }
                    }.onFailure {
                        it.toString()
                    }
                }

            }
        }, 0, 5000)  // 每5000毫秒(5秒)检查一次
    }
}
