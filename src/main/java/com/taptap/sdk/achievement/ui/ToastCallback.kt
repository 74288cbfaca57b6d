package com.taptap.sdk.achievement.ui

/**
 * Told by the toast view when one toast has finished showing.
 */
internal interface ToastCallback {
    fun onAnimEnd()
}
