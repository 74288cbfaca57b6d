/*
 * Draws one achievement toast and runs its timed show cycle, then reports the end of each cycle to
 * a ToastCallback. showNext fades the view in, startItemAnim fills in the name and slides it down
 * from above, and countDown holds it for two seconds. countDown then resets the position, clears
 * isShowing and calls onAnimEnd, and the callback decides whether to call showNext again or
 * dismiss. The manager reads isShowing to choose between starting a cycle and queuing.
 */
package com.taptap.sdk.achievement.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.achievement.R
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.internal.logInfo
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil

internal class AchievementToastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /**
     * Set from showNext until the countdown finishes; while it is true, the manager queues new
     * items instead of starting them.
     */
    var isShowing = false

    private var toastCallback: ToastCallback? = null

    /**
     * Starting offset above the window's top edge, an Int because ValueAnimator.ofInt animates it.
     * It is never changed after construction.
     */
    private var originTranslationY = (-84f).toPx()

    private lateinit var achievementName: TextView
    private lateinit var achievementTips: TextView
    private lateinit var achievementIcon: ImageView

    companion object {
        private const val DURATION_INTERVAL_IN_QUEUE = 2000L // duration between toasts that are in the pop queue
        private const val DURATION_CIRCLE_IN = 200L
        private const val DURATION_CIRCLE_OUT = 300L
        private const val DURATION_DISMISS = 300L // duration for dismissing the toast
    }

    init {
        inflate(context, R.layout.layout_achievement_toast, this)
        setBackgroundColor(Color.TRANSPARENT)
        achievementName = findViewById(R.id.achv_toast_achievement_name)
        achievementTips = findViewById(R.id.achv_toast_achievement_tips)
        achievementIcon = findViewById(R.id.achv_toast_icon)
        achievementTips.text = TapLocalizeUtil.getLocalizedString(R.string.achievement_tips_text)
        translationY = originTranslationY.toFloat()
        // Tapping the toast content opens the achievements screen. The listener is on the content
        // view, not on this full-width container.
        findViewById<View>(R.id.achv_toast_content)?.setOnClickListener {
            TapAchievementInternal.showAchievements()
        }
    }

    fun setToastCallback(toastCallback: ToastCallback?) {
        this.toastCallback = toastCallback
    }

    private fun countDown() {
        // The interval equals the total duration, so onTick fires at most about once, and onFinish
        // marks the end of the 2000 ms display period.
        object : CountDownTimer(DURATION_INTERVAL_IN_QUEUE, DURATION_INTERVAL_IN_QUEUE) {
            override fun onTick(l: Long) {
                logInfo("countDown onTick: current=$l")
            }

            override fun onFinish() {
                logInfo("countDown onFinish")
                // State is reset before onAnimEnd because the callback may call showNext
                // immediately. That sets isShowing back to true and slides the next toast in from
                // the restored offset.
                isShowing = false
                translationY = originTranslationY.toFloat()
                toastCallback?.onAnimEnd()
            }
        }.start()
    }

    private fun startItemAnim(info: AchievementInfo) {
        achievementName.text = info.name
        // Slides from the offset to 0 over 200 ms, and the countdown starts only when the slide
        // ends. Each toast therefore lasts about 300 + 200 + 2000 = 2500 ms.
        ValueAnimator.ofInt(originTranslationY, 0).setDuration(DURATION_CIRCLE_IN).apply {
            addUpdateListener {
                translationY = (it.animatedValue as Int).toFloat()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    countDown()
                }
            })
            start()
        }
    }

    fun dismiss() {
        // Alpha steps through the integers 100 down to 0 divided by 100 (for example, 50 gives
        // 0.5) over 300 ms. The translation is reset only after the fade completes.
        ValueAnimator.ofInt(100, 0).setDuration(DURATION_DISMISS).apply {
            addUpdateListener {
                alpha = (it.animatedValue as Int) / 100f
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    translationY = originTranslationY.toFloat()
                }
            })
            start()
        }
    }

    fun showNext(achievementInfo: AchievementInfo) {
        isShowing = true
        // Reuses the 300 ms dismiss duration for the fade-in. The name is set afterwards in
        // startItemAnim, so the previous name stays visible during this fade.
        ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_DISMISS).apply {
            addUpdateListener {
                alpha = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    startItemAnim(achievementInfo)
                }
            })
            start()
        }
    }
}
